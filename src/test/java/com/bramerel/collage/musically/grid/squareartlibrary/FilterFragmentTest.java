package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.c;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.j.TiltSettings;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {
	static final int RED = Color.rgb(200, 40, 40), BLUE = Color.rgb(40, 40, 200);
	c host;
	FilterFragment filter;
	Bitmap applied;
	EffectParams appliedParams;

	@Before
	public void open() {
		host = Robolectric.buildActivity(c.class).setup().get();
		filter = new FilterFragment();
		filter.setApplyCallback(new FilterFragment.EffectCallback() {
			public void onCancel() {
			}

			public void onApply(Bitmap bitmap, EffectParams params) {
				applied = bitmap;
				appliedParams = params;
			}
		});
		host.e().a().a(android.R.id.content, filter, "filter").b();
		idle();
		// Columns alternate red and blue, so a blur shows as their mean.
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				picture.setPixel(x, y, x % 2 == 0 ? RED : BLUE);
			}
		}
		filter.updatePreview(picture, null);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void click(int id) {
		filter.myClickHandler(host.findViewById(id));
		idle();
	}

	void rendered() throws Exception {
		filter.editor.renderTask.get(5, TimeUnit.SECONDS);
		idle();
	}

	void pick(int page, int list, int position) throws Exception {
		click(page);
		((RecyclerView) host.findViewById(list)).getChildAt(position).performClick();
		rendered();
		click(R.id.button_apply_filter);
	}

	@Test
	public void effectsRenderAndApplyHandsThePictureOn() throws Exception {
		pick(R.id.button_fx, R.id.filter_RecyclerView, 1);
		int grey = filter.filteredBitmap.getPixel(32, 32);
		assertEquals(Color.red(grey), Color.blue(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		pick(R.id.button_frame, R.id.border_RecyclerView, 1);
		pick(R.id.button_texture, R.id.texture_RecyclerView, 1);
		click(R.id.button_apply_filter);

		assertSame(filter.filteredBitmap, applied);
		assertEquals(Color.WHITE, applied.getPixel(1, 1));
		int textured = applied.getPixel(32, 32);
		assertEquals(Color.red(grey), Color.red(textured));
		assertTrue(Color.green(textured) < Color.green(grey));
		assertEquals(1, appliedParams.getEffectIndex());
		assertEquals(1, appliedParams.frameIndex);
		assertEquals(1, appliedParams.textureIndex);
	}

	@Test
	public void sliderIsKeptByApplyAndRolledBackByCancel() throws Exception {
		SeekBar bar = (SeekBar) host.findViewById(R.id.seek_bar_adjustment);
		click(R.id.button_brightness);
		bar.setProgress(80);
		click(R.id.button_lib_cancel);
		rendered();
		click(R.id.button_brightness);
		assertEquals(50, bar.getProgress());
		bar.setProgress(80);
		click(R.id.button_apply_filter);
		click(R.id.button_brightness);
		assertEquals(80, bar.getProgress());
		assertEquals(30, filter.editor.effectParams.brightness);
	}

	@Test
	public void tiltBlursOutsideTheFocus() throws Exception {
		click(R.id.button_tilt_shift);
		host.findViewById(R.id.tilt_radial).performClick();
		host.findViewById(R.id.tilt_ok).performClick();
		idle();
		rendered();
		int outside = filter.filteredBitmap.getPixel(2, 2);
		assertEquals(120, Color.red(outside), 2);
		assertEquals(120, Color.blue(outside), 2);
		assertEquals(RED, filter.filteredBitmap.getPixel(32, 32));
		assertEquals(BLUE, filter.filteredBitmap.getPixel(33, 32));
	}

	@Test
	public void paramsSurviveTheParcelAndCopies() {
		EffectParams params = new EffectParams();
		params.setBrightness(80);
		params.tiltSettings = new TiltSettings();
		params.tiltSettings.mode = TiltSettings.Mode.RADIAL;
		Parcel parcel = Parcel.obtain();
		params.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		EffectParams read = EffectParams.CREATOR.createFromParcel(parcel);
		assertEquals(80, read.brightnessValue());
		assertEquals(TiltSettings.Mode.RADIAL, read.tiltSettings.mode);
		assertFalse(read.differsFrom(params));

		EffectParams other = new EffectParams();
		assertTrue(other.differsFrom(params));
		other.copyFrom(params);
		assertFalse(other.differsFrom(params));
		other.tiltSettings.x = 0.2f;
		assertTrue(other.differsFrom(params));
		params.reset();
		assertEquals(50, params.brightnessValue());
		assertEquals(null, params.tiltSettings);
	}
}
