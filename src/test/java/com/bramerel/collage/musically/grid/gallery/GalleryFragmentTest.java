/*
 * Exercises the My collages gallery against a Robolectric media store: each test writes PNG
 * pictures, registers them as media rows, opens the gallery from the home screen and checks what
 * its grid shows and does. picture() makes the files, start() opens the gallery and returns its
 * grid, and cell() waits for a cell's background thumbnail decode before its bitmap is read. The
 * tests cover listing, sampling and rotation, fullscreen, sharing, deletion, back navigation,
 * reloading on resume with every cursor closed, and deleting through a symlinked folder.
 */
package com.bramerel.collage.musically.grid.gallery;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.collage.musically.grid.collage.CollageFactory;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.util.BitmapWorkerTask;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics give the bitmaps real pixels, so compress, decode and getPixel behave as on a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {
    /**
     * The gallery lists only files under appDir; pictures written straight to root are the ones it
     * must leave out.
     */
    final File root = RuntimeEnvironment.getApplication().getExternalCacheDir();
    final File appDir = new File(root, "CollageMaker");
    ActivityController<MainCollageActivity> host;
    GalleryFragment fragment;
    Provider provider;

    /** The media store, keeping each cursor that it hands out. */
    static class Provider extends MediaStoreProvider {
        /**
         * Every cursor the gallery queried, so a test can check that each one was closed.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * JUnit builds a new instance for each test, so each test gets its own provider and the
     * storage permission, which lets My collages open without a permission request.
     */
    public GalleryFragmentTest() {
        provider = Robolectric.setupContentProvider(Provider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        appDir.mkdirs();
    }

    /**
     * The media row carries path, orientation and date_modified; the tests expect the gallery to
     * order by that date, newest first.
     */
    File picture(File dir, String name, int w, int h, int color, int orientation, long date) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("orientation", orientation);
        values.put("date_modified", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    // As the home screen's My collages opens it.
    RecyclerView start() {
        host = Robolectric.buildActivity(MainCollageActivity.class).setup();
        host.get().findViewById(R.id.btn_mycollages).performClick();
        // Runs the posted fragment transaction so the gallery fragment exists when it is looked
        // up.
        idle();
        fragment = CollageFactory.findGalleryFragment(host.get());
        return (RecyclerView) fragment.getView().findViewById(R.id.rcv_collection);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the cell's BitmapWorkerTask to replace its placeholder. */
    static GalleryAdapter.ThumbnailViewHolder cell(RecyclerView grid, int position) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds. The decode runs off the main thread and
        // its result arrives through the main looper, so each round idles the looper before
        // looking.
        for (int i = 0; i < 500; i++) {
            idle();
            GalleryAdapter.ThumbnailViewHolder holder = (GalleryAdapter.ThumbnailViewHolder) grid.findViewHolderForAdapterPosition(position);
            // The holder is null until the grid has laid out that position, and the AsyncDrawable
            // is the placeholder shown while loading.
            if (holder != null && !(holder.thumbnail.getDrawable() instanceof BitmapWorkerTask.AsyncDrawable)) {
                return holder;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("thumbnail not loaded");
    }

    static Bitmap bitmap(GalleryAdapter.ThumbnailViewHolder holder) {
        return ((BitmapDrawable) holder.thumbnail.getDrawable()).getBitmap();
    }

    /**
     * Presses the cell's delete button, then the dialog's positive button, and idles so the
     * deletion's UI update runs.
     */
    static void confirmDelete(GalleryAdapter.ThumbnailViewHolder holder) {
        holder.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    int rows() {
        // Counts every external file row, pictures outside appDir included.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void showsOpensSharesDeletesAndGoesBack() throws Exception {
        // The wide picture checks sampling: its expected width 775 is 3100 sampled by 4, two
        // halvings. The newer one checks rotation: 40 by 20 turned 90 degrees comes out 20 by 40.
        File older = picture(appDir, "a.png", 3100, 40, Color.RED, 0, 100);
        File newer = picture(appDir, "b.png", 40, 20, Color.BLUE, 90, 200);
        picture(root, "other.png", 10, 10, Color.GREEN, 0, 300);
        RecyclerView grid = start();

        // Two items, since other.png lies outside appDir; the newer picture, by date, is cell 0.
        assertEquals(2, grid.getAdapter().getItemCount());
        Bitmap first = bitmap(cell(grid, 0));
        assertEquals(Color.BLUE, first.getPixel(5, 5));
        assertEquals(20, first.getWidth());
        assertEquals(40, first.getHeight());
        Bitmap second = bitmap(cell(grid, 1));
        assertEquals(Color.RED, second.getPixel(5, 5));
        assertEquals(775, second.getWidth());

        cell(grid, 1).thumbnail.performClick();
        idle();
        FullscreenFragment fullscreen = CollageFactory.findFullscreenFragment(host.get());
        // The pager opens at the tapped cell's index, 1.
        assertEquals(1, ((ViewPager) fullscreen.getView().findViewById(R.id.vpg_fullscreen_img)).getCurrentItem());
        // true means the back press was used to close fullscreen; the same gallery fragment stays.
        assertTrue(fragment.onBackPressed());
        idle();
        assertNull(CollageFactory.findFullscreenFragment(host.get()));
        assertSame(fragment, CollageFactory.findGalleryFragment(host.get()));

        cell(grid, 0).shareButton.performClick();
        Intent share = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the newer file's file Uri.
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));

        confirmDelete(cell(grid, 0));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(newer.exists());
        assertTrue(older.exists());
        // Three rows were inserted and the deleted picture's row is gone, leaving a.png and
        // other.png.
        assertEquals(2, rows());

        fragment.getView().findViewById(R.id.gallery_header_back_button).performClick();
        idle();
        assertNull(CollageFactory.findGalleryFragment(host.get()));
    }

    @Test
    public void showsOnlyTheAppFolderAndReloadsOnResume() throws Exception {
        RecyclerView grid = start();
        assertEquals(0, grid.getAdapter().getItemCount());

        picture(appDir, "a.png", 10, 10, Color.RED, 0, 100);
        picture(root, "other.png", 10, 10, Color.GREEN, 0, 300);
        // These pictures are added after the gallery is open, so only a reload on resume can show
        // them.
        host.pause().resume();
        idle();
        grid = (RecyclerView) fragment.getView().findViewById(R.id.rcv_collection);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(new File(appDir, "a.png").getPath(), fragment.albums.get(0).images.get(0).getPath());
        // One query when the gallery opened and one on resume, each cursor closed afterwards.
        assertEquals(2, provider.cursors.size());
        for (Cursor cursor : provider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void deleteFallsBackToTheAbsolutePath() throws Exception {
        File real = new File(root, "real");
        real.mkdirs();
        appDir.delete();
        // appDir becomes a symbolic link to real, so the path stored in the media row runs through
        // the link rather than being the file's absolute location.
        Files.createSymbolicLink(appDir.toPath(), real.toPath());
        File linked = picture(appDir, "a.png", 10, 10, Color.RED, 0, 100);
        RecyclerView grid = start();

        confirmDelete(cell(grid, 0));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(linked.exists());
        // No row remains: the media row was removed even though its stored path runs through the
        // link.
        assertEquals(0, rows());
    }
}
