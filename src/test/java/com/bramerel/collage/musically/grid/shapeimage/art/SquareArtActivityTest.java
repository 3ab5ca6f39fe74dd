/*
 * Drives the square-art editor screen end to end under Robolectric with native graphics. It opens
 * a generated picture from the cache directory, applies an effect, draws stickers, saves, and
 * checks the media-store row, the toast, the result code and the saved pixels. Its static helpers
 * (png, picture, start, settle, bitmap) are shared with the filter and sticker tests through
 * static import, so changing them changes all three suites. Clicks go through settle so that
 * drawer slides and fragment changes finish before the next assertion.
 */
package com.bramerel.collage.musically.grid.shapeimage.art;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.image.ImageDecoder;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import host.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareArtActivityTest {
	/**
	 * Cache directory of the test application; the non-picture file is written here.
	 */
	final File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
	SquareArtActivity activity;

	public SquareArtActivityTest() {
		// JUnit builds a new instance for each test, so every test gets this provider under the
		// "media" authority, and the save's insert lands in it, where the test reads the row back.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/**
	 * Always writes to the same name, "in.png", so each call overwrites the file of the previous
	 * call; the quality argument has no effect on PNG output.
	 */
	public static File png(Bitmap bitmap) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "in.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Fills the picture with rgb(200, 40, 40), the same red the sticker tests expect in cells left
	 * without a sticker.
	 */
	public static File picture(int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 40, 40));
		return png(bitmap);
	}

	// As MainCollageActivity.startSquareArtActivity builds it.
	public static SquareArtActivity start(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareArtActivity.class);
		intent.putExtra("selectedImagePath", file.getPath());
		intent.putExtra("isSession", false);
		// MAX_SIZE bounds the longer side: 1200 by 800 is shown as 600 by 400, and 300 by 900 as
		// 200 by 600.
		intent.putExtra("MAX_SIZE", 600);
		return Robolectric.buildActivity(SquareArtActivity.class, intent).setup().get();
	}

	// Robolectric draws no frames, and the sticker drawer slides only as it is drawn: frames are drawn here.
	public static void settle(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Forty steps of 50 ms give two seconds of simulated time, and each step draws once so
		// animations that advance on drawing can move.
		for (int t = 0; t < 40; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
		// Runs whatever the last draw posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		settle(activity);
	}

	public static Bitmap bitmap(View view) {
		// Works only for an ImageView holding a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	/**
	 * The position is used as the child index, the position and the id, so it matches the item
	 * only while the grid shows from its first item.
	 */
	void tap(int... positions) {
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		for (int p : positions)
			grid.performItemClick(grid.getChildAt(p), p, p);
	}

	String header() {
		return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
	}

	/**
	 * Alpha is not compared, and each colour channel may differ by up to 6, enough for JPEG loss
	 * in the saved file.
	 */
	static void near(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 6);
		assertEquals(Color.green(expected), Color.green(actual), 6);
		assertEquals(Color.blue(expected), Color.blue(actual), 6);
	}

	/**
	 * Opens the picker, picks its first two items and confirms, drawing them onto the picture.
	 */
	void stickers() {
		click(R.id.square_art_stickers);
		tap(0, 1);
		click(R.id.sticker_gallery_ok);
	}

	@Test
	public void editsAndSavesThePicture() throws Exception {
		activity = start(picture(1200, 800));
		// Kept to detect when the effect preview has been replaced by a new bitmap object.
		Bitmap shown = bitmap(activity.imageView);
		assertEquals(600, shown.getWidth());
		assertEquals(400, shown.getHeight());

		click(R.id.square_art_effects);
		// Item 1 of the effect list turns the picture grey, as the filter tests also check.
		click(R.id.button_fx);
		((android.view.ViewGroup) activity.findViewById(R.id.filter_RecyclerView)).getChildAt(1).performClick();
		View preview = activity.findViewById(R.id.imageView1);
		// Waits up to 500 rounds of 10 ms for the background render to hand a new bitmap to the
		// preview.
		for (int t = 0; t < 500 && bitmap(preview) == shown; t++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first Apply ends the effect page and the second closes the editor, as the visibility
		// check below confirms.
		click(R.id.button_apply_filter);
		click(R.id.button_apply_filter);
		// (500, 350) lies inside the 600 by 400 picture; equal red, green and blue show the grey
		// effect reached it.
		int grey = bitmap(activity.imageView).getPixel(500, 350);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.red(grey), Color.blue(grey));
		assertFalse(activity.filterFragment.isVisible());

		stickers();
		assertFalse(activity.stickerFragment.isVisible());
		click(R.id.square_art_save);
		Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		// The provider is fresh for this test, so the save must be its only row.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		String path = rows.getString(rows.getColumnIndex("_data"));
		assertTrue(path.contains("/Pictures/CollageMaker/"));
		assertEquals("image/jpeg", rows.getString(rows.getColumnIndex("mime_type")));
		assertEquals("Saved to " + path, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		Bitmap saved = BitmapFactory.decodeFile(path);
		// The JPEG is compared with tolerance, since compression shifts colours slightly.
		near(grey, saved.getPixel(500, 350));
		// Cells of a 4 by 3 grid: the first two stickers' centres.
		near(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_butterfly_001).getPixel(24, 24), saved.getPixel(74, 66));
		near(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sticker_butterfly_002).getPixel(24, 24), saved.getPixel(224, 66));
	}

	@Test
	public void aFileThatIsNoPictureEndsTheEditor() throws Exception {
		File text = new File(dir, "notes.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no picture".getBytes());
		}
		// decodeSize returns null for bytes that are no image; the screen then shows a toast and
		// finishes.
		assertNull(ImageDecoder.decodeSize(text, 600));
		activity = start(text);
		assertEquals("This picture can't be opened", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLongerSideIsBoundAndSmallPicturesKeepTheirSize() throws Exception {
		// 900 is bound to 600, a factor of 2/3, which turns 300 into 200.
		assertEquals(new Point(200, 600), ImageDecoder.decodeSize(picture(300, 900), 600));
		activity = start(picture(300, 900));
		assertEquals(200, bitmap(activity.imageView).getWidth());
		assertEquals(600, bitmap(activity.imageView).getHeight());
		// Both sides of 100 by 50 are under 600, so the picture is not scaled up.
		activity = start(picture(100, 50));
		assertEquals(100, bitmap(activity.imageView).getWidth());
	}

	@Test
	public void thePickerCountsTheStickersOnThePicture() throws Exception {
		activity = start(picture(1200, 800));
		stickers();
		click(R.id.square_art_stickers);
		// The count includes the two stickers already on the picture, not only picks made since
		// reopening.
		assertEquals("2 of 12", header());
		tap(2);
		assertEquals("3 of 12", header());
		// The menu button drops the new pick, leaving the two stickers already drawn in the count.
		click(R.id.imb_fragment_sticker_menu);
		assertEquals("2 of 12", header());

		// The first back only closes the picker; the second back finishes the screen.
		activity.onBackPressed();
		settle(activity);
		assertFalse(activity.stickerFragment.isVisible());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
