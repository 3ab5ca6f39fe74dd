/*
 * Covers the sticker picker opened from the square-art screen: its group drawer and navigation,
 * thumbnails loaded in the background, counting picks against a limit of 12, the menu button, and
 * drawing picks onto the picture. host() opens the picker on a red 400 by 300 picture, so each of
 * the 4 by 3 cells is 100 pixels square and cell centres fall at 50, 150, 250 and 350. Picks made
 * in one session are drawn on OK and count as base picks when the picker is reopened.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.*;
import static com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerGalleryFragmentTest {
	SquareArtActivity activity;
	StickerGalleryFragment fragment;

	// A picture of 4 by 3 cells of 100, one for each sticker drawn on it.
	void host() throws Exception {
		activity = start(picture(400, 300));
		click(R.id.square_art_stickers);
		fragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("StickerGalleryFragment");
	}

	void tap(int... positions) {
		for (int p : positions)
			fragment.stickerGrid.performItemClick(fragment.stickerGrid.getChildAt(p), p, p);
	}

	int mark(int position) {
		return fragment.stickerGrid.getChildAt(position).findViewById(R.id.image_view_item_selected).getVisibility();
	}

	TextView row(ListView nav, int position) {
		// A fresh row view from the adapter, with no view to reuse, so its text and typeface
		// reflect the item's current state.
		return (TextView) nav.getAdapter().getView(position, null, nav);
	}

	String header() {
		return fragment.headerText.getText().toString();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		settle(activity);
	}

	// A finger's tap at the middle of the view, through the window, so whatever lies over it takes it.
	void touch(int id) {
		View view = activity.findViewById(id), decor = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap rather than a drag.
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(activity);
	}

	void nav(int position) {
		fragment.navList.performItemClick(null, position, 0);
		settle(activity);
	}

	@Test
	public void picksStickersOfAGroupAndHandsThemOn() throws Exception {
		host();
		ListView nav = fragment.navList;
		assertTrue(fragment.drawerLayout.isDrawerOpen(Gravity.LEFT));
		StringBuilder names = new StringBuilder();
		// Row 0 is left out of the names.
		for (int p = 1; p < nav.getCount(); p++)
			names.append(row(nav, p).getText()).append(',');
		assertEquals("Butterfly,Accessory,Cat face,Dog face,Emoji,Monster,Glasses,Hat,Flower crown,Rainbow,Text,Others,", names.toString());
		// The first group is checked and shown in bold when the picker opens.
		assertEquals(1, nav.getCheckedItemPosition());
		assertTrue(row(nav, 1).getTypeface().isBold());
		assertFalse(row(nav, 2).getTypeface() != null && row(nav, 2).getTypeface().isBold());

		// Row 3 is "Cat face"; choosing it closes the drawer and shows that group's three
		// stickers.
		nav(3);
		assertFalse(fragment.drawerLayout.isDrawerOpen(Gravity.LEFT));
		StickerItem[] shown = fragment.stickerAdapter.stickers;
		assertEquals(R.drawable.sticker_cat_face_1, shown[0].resourceId);
		assertEquals(3, shown.length);

		ImageView image = (ImageView) fragment.stickerGrid.getChildAt(0).findViewById(R.id.imageView);
		// Waits up to 50 rounds of 100 ms for the placeholder to be replaced by the decoded
		// bitmap.
		for (int t = 0; t < 50 && image.getDrawable() instanceof StickerGridAdapter.AsyncDrawable; t++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0xFFFFEB3B, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12));

		tap(0, 1, 2);
		assertEquals("3 of 12", header());
		assertEquals(View.VISIBLE, mark(2));
		click(R.id.sticker_gallery_ok);
		// OK draws the picks and clears their counts.
		assertEquals(0, shown[0].selectedCount);
		Bitmap drawn = bitmap(activity.findViewById(R.id.square_art_image));
		for (int i = 0; i < 3; i++)
			assertEquals(BitmapFactory.decodeResource(activity.getResources(), shown[i].resourceId).getPixel(24, 24), drawn.getPixel(50 + 100 * i, 50));
		assertEquals(Color.rgb(200, 40, 40), drawn.getPixel(350, 50));
	}

	@Test
	public void limitCountsBasePicksAndBlocksOnlyNewOnes() throws Exception {
		host();
		tap(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		// Ten picks are drawn, so they count as base picks when the picker reopens.
		click(R.id.sticker_gallery_ok);
		click(R.id.square_art_stickers);
		tap(0, 1);
		// Ten base picks plus two new ones reach the limit without a warning.
		assertEquals("12 of 12", header());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(2);
		// A thirteenth pick shows the warning and is not counted.
		assertEquals("You can pick up to 12 stickers.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, fragment.stickerAdapter.stickers[2].selectedCount);
		assertEquals(View.INVISIBLE, mark(2));
		assertEquals("12 of 12", header());

		// Untapping a new pick drops the count to 11.
		tap(1);
		assertEquals("11 of 12", header());
		assertEquals(View.INVISIBLE, mark(1));
		// Only picks made in this session are listed; the ten drawn earlier are not.
		assertEquals(Arrays.asList(fragment.stickerAdapter.stickers[0]), fragment.selectedStickers);
	}

	@Test
	public void menuOpensTheDrawerWhenClosedAndClearsPicksWhenOpen() throws Exception {
		host();
		// Row 12 is "Others".
		nav(12);
		assertEquals(R.drawable.sticker_other_1, fragment.stickerAdapter.stickers[0].resourceId);
		tap(0);

		// With the drawer closed, the menu button opens it and keeps the pick.
		click(R.id.imb_fragment_sticker_menu);
		assertTrue(fragment.drawerLayout.isDrawerOpen(Gravity.LEFT));
		assertEquals("1 of 12", header());

		// With the drawer open, the menu button clears every pick.
		touch(R.id.imb_fragment_sticker_menu);
		assertEquals("0 of 12", header());
		assertEquals(0, fragment.stickerAdapter.stickers[0].selectedCount);
		assertTrue(fragment.selectedStickers.isEmpty());
		assertEquals(View.INVISIBLE, mark(0));

		nav(1);
		long now = SystemClock.uptimeMillis();
		// A touch-down on the toggle reopens the drawer that nav(1) closed.
		fragment.toggleButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle(activity);
		assertTrue(fragment.drawerLayout.isDrawerOpen(Gravity.LEFT));
		touch(R.id.sticker_gallery_ok);
		assertFalse(fragment.isVisible());
		// No picks were left, so the first cell keeps the picture's red.
		assertEquals(Color.rgb(200, 40, 40), bitmap(activity.findViewById(R.id.square_art_image)).getPixel(50, 50));
	}
}
