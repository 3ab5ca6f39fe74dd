/*
 * Exercises the filter editor that the square-art screen opens for effects. It covers effect,
 * frame and texture picks, adjustment sliders, tilt-shift, reset, cancel and back, screen
 * recreation, the pro badge in the list adapter, and how EffectParams is parceled, copied and
 * reset. Each test opens the screen on a PNG of a generated picture, finds the FilterFragment by
 * its tag and waits on the editor's renderTask future before reading filteredBitmap. Images are
 * compared whole through pixels() or through the averages from measure(), so no expected picture
 * files are needed.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.musically.grid.j.TiltSettings;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
	/**
	 * Mixed column by column, these average to about rgb(120, 40, 120), which the blur check
	 * relies on.
	 */
	static final int RED = Color.rgb(200, 40, 40), BLUE = Color.rgb(40, 40, 200);
	SquareArtActivity host;
	FilterFragment filter;

	// The editor on a PNG of the picture, as SquareArtActivity's Effects button opens it.
	void open(Bitmap picture) throws Exception {
		host = start(png(picture));
		click(R.id.square_art_effects);
		// The tag "FilterFragment" is the one the screen uses when it adds the editor.
		filter = (FilterFragment) host.getSupportFragmentManager().findFragmentByTag("FilterFragment");
	}

	// Columns alternate red and blue, so a blur shows as their mean.
	void open() throws Exception {
		// Even columns are red and odd ones blue, so any blur across columns pulls red and blue
		// toward each other.
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				picture.setPixel(x, y, x % 2 == 0 ? RED : BLUE);
			}
		}
		open(picture);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		host.findViewById(id).performClick();
		idle();
	}

	void rendered() throws Exception {
		// Blocks up to five seconds on the render, throwing TimeoutException if it takes longer,
		// then idles so results posted to the main thread are shown.
		filter.editor.renderTask.get(5, TimeUnit.SECONDS);
		idle();
	}

	/**
	 * Opens a page, picks one item, waits for its render, then applies, which ends the page edit
	 * but leaves the editor open.
	 */
	void pick(int page, int list, int position) throws Exception {
		click(page);
		((RecyclerView) host.findViewById(list)).getChildAt(position).performClick();
		rendered();
		click(R.id.button_apply_filter);
	}

	@Test
	public void effectsRenderAndApplyHandsThePictureOn() throws Exception {
		open();
		pick(R.id.button_fx, R.id.filter_RecyclerView, 1);
		int grey = filter.filteredBitmap.getPixel(32, 32);
		assertEquals(Color.red(grey), Color.blue(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		// Frame and texture are stacked on the grey effect; the Apply after them closes the editor
		// and hands the result to the screen.
		pick(R.id.button_frame, R.id.border_RecyclerView, 1);
		pick(R.id.button_texture, R.id.texture_RecyclerView, 1);
		click(R.id.button_apply_filter);

		Bitmap applied = bitmap(host.findViewById(R.id.square_art_image));
		// IntBuffer equality compares the remaining ints, so this checks every pixel, not the
		// bitmap object.
		assertEquals(pixels(filter.filteredBitmap), pixels(applied));
		// The corner pixel comes from frame 1, which paints it white.
		assertEquals(Color.WHITE, applied.getPixel(1, 1));
		int textured = applied.getPixel(32, 32);
		// Texture 1 leaves red untouched and darkens green, so the texture visibly reached the
		// centre.
		assertEquals(Color.red(grey), Color.red(textured));
		assertTrue(Color.green(textured) < Color.green(grey));
		// The chosen indices stay in the params after the editor closes.
		assertEquals(1, filter.editor.effectParams.getEffectIndex());
		assertEquals(1, filter.editor.effectParams.frameIndex);
		assertEquals(1, filter.editor.effectParams.textureIndex);
	}

	@Test
	public void sliderIsKeptByApplyAndRolledBackByCancel() throws Exception {
		open();
		SeekBar bar = (SeekBar) host.findViewById(R.id.seek_bar_adjustment);
		click(R.id.button_brightness);
		bar.setProgress(80);
		// Cancel rolls the slider back to its default of 50.
		click(R.id.button_lib_cancel);
		// Waits for any render still running before the page is reopened.
		rendered();
		click(R.id.button_brightness);
		assertEquals(50, bar.getProgress());
		bar.setProgress(80);
		click(R.id.button_apply_filter);
		click(R.id.button_brightness);
		assertEquals(80, bar.getProgress());
		// The stored brightness is the slider value minus 50, so 80 becomes 30 and the middle
		// means no change.
		assertEquals(30, filter.editor.effectParams.brightness);
	}

	@Test
	public void tiltBlursOutsideTheFocusAndApplyHandsItOn() throws Exception {
		open();
		View header = host.findViewById(R.id.full_fragment_apply_filter_header);
		click(R.id.button_tilt_shift);
		// The tilt page hides the editor header while it is open.
		assertFalse(header.isShown());
		host.findViewById(R.id.tilt_radial).performClick();
		// After radial and OK the main buttons and header come back.
		host.findViewById(R.id.tilt_ok).performClick();
		idle();
		rendered();
		assertTrue(host.findViewById(R.id.button_fx).isShown());
		assertTrue(header.isShown());
		// Outside, the columns blur to one grey-grained purple; the grain varies from pixel to pixel.
		int outside = filter.filteredBitmap.getPixel(2, 2);
		// Outside the focus, red and blue blur toward their mean of 120 and match within 3; noise
		// grain makes neighbouring pixels differ.
		assertEquals(120, Color.red(outside), 25);
		assertEquals(Color.red(outside), Color.blue(outside), 3);
		assertNotEquals(outside, filter.filteredBitmap.getPixel(3, 2));
		int red = filter.filteredBitmap.getPixel(32, 32), blue = filter.filteredBitmap.getPixel(33, 32);
		// At the centre, columns 32 (red) and 33 (blue) keep a gap above 120, so the focus area
		// stays sharp.
		assertTrue(Color.red(red) - Color.blue(red) > 120 && Color.blue(blue) - Color.red(blue) > 120);
		click(R.id.button_apply_filter);
		assertFalse(filter.isVisible());
		assertEquals(pixels(filter.filteredBitmap), pixels(bitmap(host.findViewById(R.id.square_art_image))));
	}

	@Test
	public void backOnTheTiltPageKeepsItsMode() throws Exception {
		open();
		View header = host.findViewById(R.id.full_fragment_apply_filter_header);
		click(R.id.button_tilt_shift);
		// Cancel on the tilt page brings the header straight back.
		host.findViewById(R.id.tilt_cancel).performClick();
		idle();
		assertTrue(header.isShown());
		click(R.id.button_tilt_shift);
		assertFalse(header.isShown());
		host.findViewById(R.id.tilt_linear).performClick();
		// Back leaves the tilt page but keeps LINEAR, the mode picked before it.
		host.onBackPressed();
		idle();
		assertFalse(filter.editor.tiltFragment.isShowing());
		assertEquals(TiltSettings.Mode.LINEAR, filter.editor.effectParams.tiltSettings.mode);
		assertTrue(host.findViewById(R.id.button_fx).isShown());
		assertTrue(header.isShown());
	}

	@Test
	public void resetHighlightsTheFirstEffectWhereverTheListIs() throws Exception {
		open();
		click(R.id.button_fx);
		RecyclerView list = (RecyclerView) host.findViewById(R.id.filter_RecyclerView);
		// Scrolling to the last effect takes the first item's view off screen, so the reset must
		// not mark whichever recycled view happens to be visible.
		list.scrollToPosition(FilterResources.lightThumbIds.length - 1);
		settle(host);
		click(R.id.button_apply_filter);
		click(R.id.button_filter_reset);
		click(R.id.button_fx);
		// The selected item has a red_main background; no visible item may have it until the list
		// is back at its start.
		int selected = host.getColor(R.color.red_main);
		for (int c = 0; c < list.getChildCount(); c++) {
			assertNotEquals(selected, ((ColorDrawable) list.getChildAt(c).getBackground()).getColor());
		}
		list.scrollToPosition(0);
		settle(host);
		assertEquals(selected, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
	}

	// Cancel or back closes the editor with the picture as it was, and reopening starts clean.
	@Test
	public void closingLeavesThePictureAndReopeningStartsClean() throws Exception {
		open();
		Bitmap shown = bitmap(host.findViewById(R.id.square_art_image));
		pick(R.id.button_fx, R.id.filter_RecyclerView, 1);
		// Cancel drops the effect, and the reopened editor must not carry it over.
		click(R.id.button_lib_cancel);
		click(R.id.square_art_effects);
		click(R.id.button_apply_filter);
		assertFalse(filter.isVisible());
		// assertSame shows the screen still holds the very same bitmap, not a copy.
		assertSame(shown, bitmap(host.findViewById(R.id.square_art_image)));

		click(R.id.square_art_effects);
		// Back closes the editor and leaves the screen open.
		host.onBackPressed();
		idle();
		assertFalse(filter.isVisible());
		assertFalse(host.isFinishing());
		assertSame(shown, bitmap(host.findViewById(R.id.square_art_image)));

		// Back on a page ends its edit, so one Apply closes the editor.
		click(R.id.square_art_effects);
		click(R.id.button_fx);
		((RecyclerView) host.findViewById(R.id.filter_RecyclerView)).getChildAt(1).performClick();
		rendered();
		host.onBackPressed();
		idle();
		rendered();
		assertEquals(host.getString(R.string.fragment_effect_title),
				((TextView) host.findViewById(R.id.txt_fragment_effect_title)).getText().toString());
		click(R.id.button_apply_filter);
		assertFalse(filter.isVisible());
		// Back on the page undid the pick, so the picture keeps its original pixels.
		assertEquals(pixels(shown), pixels(bitmap(host.findViewById(R.id.square_art_image))));
	}

	// Recreated, the screen takes over the editor left under its tag, and a pick there starts an edit.
	@Test
	public void aRecreatedScreenFollowsTheEditorItTakesOver() throws Exception {
		open();
		// A second screen from the same intent, with its own controller so it can be recreated.
		ActivityController<SquareArtActivity> controller = Robolectric.buildActivity(SquareArtActivity.class, host.getIntent()).setup();
		host = controller.get();
		click(R.id.square_art_effects);
		// Recreation restores the editor under its tag, so it is fetched again rather than reused.
		host = controller.recreate().get();
		filter = (FilterFragment) host.getSupportFragmentManager().findFragmentByTag("FilterFragment");
		// Null params, as the effects button path is not taken here; the preview is fed directly.
		filter.updatePreview(bitmap(host.findViewById(R.id.square_art_image)), null);
		filter.myClickHandler(host.findViewById(R.id.button_fx));
		idle();
		((RecyclerView) host.findViewById(R.id.filter_RecyclerView)).getChildAt(1).performClick();
		rendered();
		TextView title = (TextView) host.findViewById(R.id.txt_fragment_effect_title);
		// While a pick is open the title shows button 0's text; Apply restores the effect title.
		assertEquals(filter.editor.getButtonText(0), title.getText().toString());
		filter.myClickHandler(host.findViewById(R.id.button_apply_filter));
		assertEquals(host.getString(R.string.fragment_effect_title), title.getText().toString());
		assertEquals(1, filter.editor.effectParams.getEffectIndex());
	}

	// A holder rebound from a pro item to a free one drops the badge.
	@Test
	public void aReboundHolderShowsTheBadgeOfItsOwnItem() {
		FilterAdapter adapter = new FilterAdapter(FilterResources.lightThumbIds, null, R.color.item_view_flipper_background_no_alpha, R.color.red_main, 0, true);
		// One holder is reused for two items, as a recycled view would be.
		FilterAdapter.ItemHolder holder = adapter.createItemHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
		adapter.bindItem(holder, 1);
		// Item 1 carries a badge and item 0 none; rebinding must clear the old drawable.
		assertNotNull(holder.proBadge.getDrawable());
		adapter.bindItem(holder, 0);
		assertNull(holder.proBadge.getDrawable());
	}

	@Test
	public void paramsSurviveTheParcelAndCopies() {
		EffectParams params = new EffectParams();
		params.setBrightness(80);
		params.tiltSettings = new TiltSettings();
		params.tiltSettings.mode = TiltSettings.Mode.RADIAL;
		Parcel parcel = Parcel.obtain();
		params.writeToParcel(parcel, 0);
		// The read must start from the beginning of what was written.
		parcel.setDataPosition(0);
		EffectParams read = EffectParams.CREATOR.createFromParcel(parcel);
		assertEquals(80, read.brightnessValue());
		assertEquals(TiltSettings.Mode.RADIAL, read.tiltSettings.mode);
		// Parceling keeps both brightness and the tilt mode, so the copy compares equal.
		assertFalse(read.differsFrom(params));

		EffectParams other = new EffectParams();
		assertTrue(other.differsFrom(params));
		other.copyFrom(params);
		assertFalse(other.differsFrom(params));
		// Changing the copy's tilt makes it differ only if copyFrom gave it its own TiltSettings,
		// so this proves the copy is deep.
		other.tiltSettings.x = 0.2f;
		assertTrue(other.differsFrom(params));
		params.reset();
		assertEquals(50, params.brightnessValue());
		// reset returns brightness to 50 and drops the tilt settings.
		assertEquals(null, params.tiltSettings);
	}

	/**
	 * Gradients in red and green, blue in fine diagonal stripes.
	 */
	static Bitmap picture(int light) {
		// Integer division: with light 64, red runs 0 to 252, green 0 to 250 and blue 0 to 64;
		// with light 20, red and green reach 78 and blue 20.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				picture.setPixel(x, y, Color.rgb(x * light / 16, y * light / 12, (x + y) % 5 * light / 4));
			}
		}
		return picture;
	}

	static IntBuffer pixels(Bitmap bitmap) {
		int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Wrapped so pixel arrays compare and hash by content in assertEquals and HashSet.
		return IntBuffer.wrap(px);
	}

	@Test
	public void everyEffectChangesThePictureItsOwnWay() throws Exception {
		Bitmap picture = picture(64);
		open(picture);
		Set<IntBuffer> seen = new HashSet<>();
		// The input is added first, so an effect that changes nothing also fails.
		seen.add(pixels(picture));
		for (int index = 1; index <= 33; index++) {
			EffectParams params = new EffectParams();
			params.effectIndex = index;
			filter.updatePreview(picture, params);
			rendered();
			// add returns false on a duplicate, so two effects with identical output fail at the
			// later index.
			assertTrue("FX " + index, seen.add(pixels(filter.filteredBitmap)));
		}
	}

	/**
	 * Means of luminance, its variance, red - blue, max - min, red + blue - 2 green, and the
	 * luminance step between neighbours.
	 */
	static double[] measure(Bitmap bitmap) {
		double[] m = new double[6];
		int[] px = pixels(bitmap).array();
		double n = px.length, last = 0;
		for (int i = 0; i < n; i++) {
			int c = px[i], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			// Luminance with weights 0.3, 0.59 and 0.11.
			double y = 0.3 * r + 0.59 * g + 0.11 * b;
			m[0] += y / n;
			m[1] += y * y / n;
			m[2] += (r - b) / n;
			m[3] += (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b))) / n;
			m[4] += (r + b - 2 * g) / n;
			// i % 64 == 0 skips the first pixel of each row, so steps are taken only within a row
			// of the 64-pixel-wide picture.
			m[5] += i % 64 == 0 ? 0 : Math.abs(y - last) / n;
			last = y;
		}
		// E[y²] minus E[y]² turns the second sum into the variance.
		m[1] -= m[0] * m[0];
		return m;
	}

	@Test
	public void slidersChangeNothingAtFiftyAndTurnTheirOwnWay() throws Exception {
		Bitmap picture = picture(64);
		open(picture);
		SeekBar bar = (SeekBar) host.findViewById(R.id.seek_bar_adjustment);
		int[] buttons = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature, R.id.button_saturation,
				R.id.button_tint, R.id.button_sharpen, R.id.button_blur, R.id.button_highlights, R.id.button_shadows};
		// Brightness, highlights and shadows use mean luminance, contrast variance, temperature
		// red minus blue, saturation spread, tint red plus blue minus twice green, and sharpen and
		// blur the neighbour step.
		int[] measures = {0, 1, 2, 3, 4, 5, 5, 0, 0};
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			double[] m = new double[3];
			for (int k = 0; k < 3; k++) {
				// Progress 20, 50 and 80; setProgress alone is not treated as a finished drag, so
				// the editor's finish hook is called next.
				bar.setProgress(20 + 30 * k);
				filter.editor.onSeekFinished();
				rendered();
				// Blur lowers the neighbour step, so its measure is negated to keep all sliders
				// increasing.
				m[k] = (i == 6 ? -1 : 1) * measure(filter.filteredBitmap)[measures[i]];
			}
			assertTrue("slider " + i, m[0] < m[1] && m[1] < m[2]);
			bar.setProgress(50);
			filter.editor.onSeekFinished();
			rendered();
			// At 50 every slider must leave each pixel exactly as it was.
			assertEquals("slider " + i, pixels(picture), pixels(filter.filteredBitmap));
		}
	}

	@Test
	public void autoSetMeasuresEachPictureAndBrightensADarkOne() throws Exception {
		Bitmap bright = picture(64);
		// A light, plain picture should lead auto-set to lower brightness.
		bright.eraseColor(Color.rgb(230, 200, 170));
		open(bright);
		click(R.id.button_auto_set_parameters);
		rendered();
		assertTrue(filter.editor.effectParams.brightnessValue() < 50);
		// Reopening replaces host and filter with a new screen on the dark picture, whose channels
		// stay at or below 78.
		open(picture(20));
		click(R.id.button_auto_set_parameters);
		rendered();
		float[] stats = filter.editor.measuredStats;
		assertEquals(0.14, stats[2], 0.01);
		assertTrue(stats[0] > 0.5 && stats[1] > 0 && stats[3] > 1);
		assertTrue(filter.editor.effectParams.brightnessValue() > 50);
		// The dark picture's mean luminance must rise after auto-set.
		assertTrue(measure(filter.filteredBitmap)[0] > measure(picture(20))[0]);
	}
}
