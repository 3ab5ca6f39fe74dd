package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.c;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerGalleryFragmentTest {
	StickerGalleryFragment fragment = new StickerGalleryFragment();
	StickerItem[] handed;
	int cleared;
	c activity;

	void host() {
		activity = Robolectric.buildActivity(c.class).setup().get();
		fragment.setSelectionListener(new StickerGalleryFragment.StickerSelectionListener() {
			public void onStickersSelected(StickerItem[] items) { handed = items; }
			public void onSelectionCleared() { cleared++; }
		});
		activity.e().a().a(android.R.id.content, fragment, "tag").b();
		settle();
	}

	// Robolectric draws no frames, and the drawer slides only as it is drawn: frames are drawn here.
	void settle() {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int t = 0; t < 40; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int position) {
		fragment.stickerGrid.performItemClick(fragment.stickerGrid.getChildAt(position), position, position);
	}

	int mark(int position) {
		return fragment.stickerGrid.getChildAt(position).findViewById(R.id.image_view_item_selected).getVisibility();
	}

	TextView row(ListView nav, int position) {
		return (TextView) nav.getAdapter().getView(position, null, nav);
	}

	String header() {
		return fragment.headerText.getText().toString();
	}

	void click(int id) {
		fragment.r().findViewById(id).performClick();
		settle();
	}

	@Test
	public void picksStickersOfAGroupAndHandsThemOn() throws Exception {
		host();
		ListView nav = fragment.navList;
		assertTrue(fragment.drawerLayout.e(Gravity.LEFT));
		StringBuilder names = new StringBuilder();
		for (int p = 1; p < nav.getCount(); p++)
			names.append(row(nav, p).getText()).append(',');
		assertEquals("Butterfly,Accessory,Cat face,Dog face,Emoji,Monster,Glasses,Hat,Flower crown,Rainbow,Text,Others,", names.toString());
		assertEquals(1, nav.getCheckedItemPosition());
		assertTrue(row(nav, 1).getTypeface().isBold());
		assertFalse(row(nav, 2).getTypeface() != null && row(nav, 2).getTypeface().isBold());

		nav.performItemClick(null, 3, 0);
		settle();
		assertFalse(fragment.drawerLayout.e(Gravity.LEFT));
		StickerItem[] shown = fragment.stickerAdapter.stickers;
		assertEquals(R.drawable.sticker_cat_face_1, shown[0].resourceId);
		assertEquals(3, shown.length);

		ImageView image = (ImageView) fragment.stickerGrid.getChildAt(0).findViewById(R.id.imageView);
		for (int t = 0; t < 50 && image.getDrawable() instanceof StickerGridAdapter.AsyncDrawable; t++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0xFFFFEB3B, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(12, 12));

		tap(0); tap(1); tap(2);
		assertEquals("3 of 12", header());
		assertEquals(View.VISIBLE, mark(2));
		click(R.id.sticker_gallery_ok);
		assertArrayEquals(shown, handed);
		assertEquals(0, shown[0].selectedCount);
	}

	@Test
	public void limitCountsBasePicksAndBlocksOnlyNewOnes() {
		host();
		fragment.setBaseSelectedCount(10);
		tap(0); tap(1);
		assertEquals("12 of 12", header());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		tap(2);
		assertEquals("You can pick up to 12 stickers.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, fragment.stickerAdapter.stickers[2].selectedCount);
		assertEquals(View.INVISIBLE, mark(2));
		assertEquals("12 of 12", header());

		tap(1);
		assertEquals("11 of 12", header());
		assertEquals(View.INVISIBLE, mark(1));
		assertEquals(Arrays.asList(fragment.stickerAdapter.stickers[0]), fragment.selectedStickers);
	}

	@Test
	public void menuOpensTheDrawerWhenClosedAndClearsPicksWhenOpen() {
		host();
		fragment.navList.performItemClick(null, 12, 0);
		settle();
		assertEquals(R.drawable.sticker_other_1, fragment.stickerAdapter.stickers[0].resourceId);
		tap(0);

		click(R.id.imb_fragment_sticker_menu);
		assertTrue(fragment.drawerLayout.e(Gravity.LEFT));
		assertEquals(0, cleared);

		click(R.id.imb_fragment_sticker_menu);
		assertEquals(1, cleared);
		assertEquals(0, fragment.stickerAdapter.stickers[0].selectedCount);
		assertTrue(fragment.selectedStickers.isEmpty());

		fragment.navList.performItemClick(null, 1, 0);
		settle();
		long now = SystemClock.uptimeMillis();
		fragment.toggleButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		settle();
		assertTrue(fragment.drawerLayout.e(Gravity.LEFT));
	}
}
