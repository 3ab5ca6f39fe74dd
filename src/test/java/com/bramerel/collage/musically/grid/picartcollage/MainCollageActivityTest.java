/*
 * Drives the home screen under Robolectric, with a media store and the storage permission set up
 * before each test. Helpers click a view and idle the main looper, write and register pictures,
 * open the image picker and tap its cells, confirm it, and read the path that the started
 * SquareArtActivity intent carries. The tests cover the title, the grid and shape pickers through
 * to their output, the templates menu with gallery and camera results, the store link's fallbacks,
 * the back stack with its double-press exit, and the permission requests.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.musically.grid.collage.CollageFactory;
import com.bramerel.collage.musically.grid.gallery.GalleryFragment2;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics give the decoded output real pixels to sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCollageActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    MainCollageActivity activity;
    ShadowActivity shadow;
    /**
     * The last editor intent editorPath read, kept so a test can start SquareArtActivity with it.
     */
    Intent editor;

    /**
     * Runs before each test; the provider and permission come first so the activity's setup
     * already sees both.
     */
    @Before
    public void start() {
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click so fragment transactions and posted work finish, and returns the
     * templates menu container so callers can check its visibility.
     */
    View click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return activity.findViewById(R.id.select_image_container);
    }

    /**
     * A 40 by 30 PNG in external storage; date_modified from nanoTime keeps each picture newer
     * than the one written before. Returns the inserted row's Uri, usable as a gallery pick
     * result.
     */
    Uri picture(String name, int color) throws Exception {
        File file = file(name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("date_modified", System.nanoTime());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Takes the next started activity, so each call consumes one intent.
     */
    String editorPath() {
        editor = shadow.getNextStartedActivity();
        assertEquals(SquareArtActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("selectedImagePath");
    }

    /**
     * Cells are clicked in the order given; a repeated position clicks the same cell again.
     */
    GalleryFragment2 tap(int button, int... cells) {
        click(button);
        GalleryFragment2 picker = CollageFactory.findGalleryFragment2(activity);
        for (int cell : cells) {
            ((RecyclerView) picker.getView().findViewById(R.id.rcv_gallery2)).findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        return picker;
    }

    Bitmap ok(GalleryFragment2 picker) {
        picker.getView().findViewById(R.id.btn_gallery2_ok).performClick();
        idle();
        // Decodes the file whose path the editor was started with.
        return BitmapFactory.decodeFile(editorPath());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    /**
     * Null when no toast has been shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensOnTheHomeScreen() {
        TextView title = activity.findViewById(R.id.txt_fragment_main_title);
        assertEquals("Collage Maker", text(title));
        assertTrue(title.getTypeface().isBold());
        assertEquals("My collages", text(activity.findViewById(R.id.btn_mycollages)));
    }

    @Test
    public void gridsOpensTheEditorOnAGridOfThePicksWhoseSaveShowsInMyCollages() throws Exception {
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            // Yellow is written last, so it is the newest picture.
            picture(color + ".png", color);
        }
        // Listed newest first, cells 0, 1 and 3 are yellow, blue and red; the count reads 3 picks
        // of the nine allowed.
        GalleryFragment2 picker = tap(R.id.btn_grids, 0, 1, 3);
        assertEquals("3 of 9", text(picker.getView().findViewById(R.id.txt_gallery2_count)));
        Bitmap grid = ok(picker);
        // The collage places the picks in pick order: the first at the top left, the second at the
        // top right, the third at the bottom left.
        assertEquals(Color.YELLOW, grid.getPixel(300, 300));
        assertEquals(Color.BLUE, grid.getPixel(900, 300));
        assertEquals(Color.RED, grid.getPixel(300, 900));
        // OK closes the picker.
        assertNull(CollageFactory.findGalleryFragment2(activity));

        // Starts the editor from the captured intent and saves; My collages then lists that one
        // saved file.
        Robolectric.buildActivity(SquareArtActivity.class, editor).setup().get().findViewById(R.id.square_art_save).performClick();
        click(R.id.btn_mycollages);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
    }

    @Test
    public void shapesPicksUpToTheLimitAndCutsThemToCircles() throws Exception {
        for (int i = 0; i < 10; i++) {
            picture(i + ".png", Color.RED);
        }
        // Eleven taps on ten pictures: the count 8 of 9 fits nine picks filling the limit, the
        // tenth refused, and the last tap on 0 removing that pick.
        GalleryFragment2 picker = tap(R.id.btn_shapes, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0);
        assertEquals("8 of 9", text(picker.getView().findViewById(R.id.txt_gallery2_count)));
        Bitmap shapes = ok(picker);
        assertEquals(Color.RED, shapes.getPixel(200, 200));
        // The centre shows the picture's red and the corner white, outside the circle.
        assertEquals(Color.WHITE, shapes.getPixel(10, 10));
    }

    @Test
    public void templatesShowsTheMenuWhoseGalleryPickOpensTheEditor() throws Exception {
        assertEquals(View.VISIBLE, click(R.id.btn_templates).getVisibility());
        // Clicking the menu's own container closes it.
        assertEquals(View.GONE, click(R.id.select_image_container).getVisibility());
        Uri uri = picture("p.png", Color.RED);
        click(R.id.btn_templates);
        // The gallery button closes the menu and asks for a pick with request code 102.
        assertEquals(View.GONE, click(R.id.select_dialog_button_gallery).getVisibility());
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(102, asked.requestCode);
        // -1 is RESULT_OK; the returned Uri is the inserted media row, and the editor receives
        // that row's file path.
        shadow.receiveResult(asked.intent, -1, new Intent().setData(uri));
        assertEquals(file("p.png").getPath(), editorPath());

        // From here startActivity fails when nothing resolves the intent, so the gallery button
        // falls back to the no-gallery toast.
        shadowOf(app).checkActivities(true);
        click(R.id.select_dialog_button_gallery);
        assertEquals(app.getString(R.string.save_image_lib_no_gallery), toast());
    }

    @Test
    public void cameraResultOpensTheEditorWhenTheCaptureDecodes() throws Exception {
        File capture = file("pic.jpg");
        click(R.id.select_dialog_button_camera);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        // Code 54, with the output extra pointing at pic.jpg in external storage.
        assertEquals(54, asked.requestCode);
        assertEquals(Uri.fromFile(capture), asked.intent.getParcelableExtra("output"));
        shadow.clearNextStartedActivities();
        // A result while no capture file exists starts no editor; once the file exists and
        // decodes, the same result opens it.
        shadow.receiveResult(asked.intent, -1, null);
        assertNull(shadow.getNextStartedActivity());
        picture("pic.jpg", Color.RED);
        shadow.receiveResult(asked.intent, -1, null);
        assertEquals(capture.getPath(), editorPath());

        shadowOf(app).checkActivities(true);
        click(R.id.select_dialog_button_camera);
        assertEquals(app.getString(R.string.photo_activity_no_camera), toast());
    }

    @Test
    public void storeFallsBackToTheWebPageThenToTheToast() {
        String id = "?id=" + app.getPackageName();
        click(R.id.btn_store);
        // The first choice is the store app's market Uri with the package id.
        assertEquals("market://details" + id, shadow.getNextStartedActivity().getDataString());

        // With unresolvable intents failing, the web page is opened once an activity is registered
        // for it, and the toast shows once that registration is removed.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details" + id));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, ShadowResolveInfo.newResolveInfo("b", "b"));
        click(R.id.btn_store);
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "b");
        click(R.id.btn_store);
        assertEquals("Can't open browser to go to store", toast());
    }

    @Test
    public void backClosesMenuPickerFullscreenGalleryThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        // One saved collage in CollageMaker gives My collages a cell to open.
        picture("CollageMaker/a.png", Color.RED);
        // Stacks the templates menu, the picker, the gallery and, from its first cell, fullscreen.
        click(R.id.btn_templates);
        click(R.id.btn_grids);
        click(R.id.btn_mycollages);
        ((RecyclerView) activity.findViewById(R.id.rcv_collection)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_collection_thumbnail).performClick();
        idle();
        // The first back closes the menu, the next two the picker and fullscreen, the fourth the
        // gallery, all without the exit toast.
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.select_image_container).getVisibility());
        back();
        back();
        assertNull(CollageFactory.findGalleryFragment2(activity));
        assertNotNull(CollageFactory.findGalleryFragment(activity));
        assertNull(CollageFactory.findFullscreenFragment(activity));
        back();
        assertNull(CollageFactory.findGalleryFragment(activity));
        assertNull(toast());

        // The fifth press only warns. After two seconds that warning has expired, so the next
        // press warns again instead of leaving, and a press straight after it finishes the
        // activity.
        back();
        assertEquals(app.getString(R.string.save_image_lib_press_back), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStoragePermissionAskFirstThenARetryOpens() {
        // With the permission denied, My collages opens nothing and asks with code 114.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.btn_mycollages);
        assertNull(CollageFactory.findGalleryFragment(activity));
        assertEquals(114, shadow.getLastRequestedPermission().requestCode);

        // With a rationale due, Grids first shows a dialog, whose positive button asks with code
        // 112.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(R.id.btn_grids);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(112, shadow.getLastRequestedPermission().requestCode);

        // Once the permission is granted, the same button opens the picker.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(R.id.btn_grids);
        assertNotNull(CollageFactory.findGalleryFragment2(activity));
    }
}
