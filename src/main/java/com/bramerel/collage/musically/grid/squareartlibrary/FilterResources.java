package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * The pictures behind the editor's lists, entry 0 of each being "none". The FX list has one entry
 * per effect that applyEffect dispatches (0 to 33), then one per light filter.
 */
class FilterResources {
	static final int BLEND_MULTIPLY = 1, BLEND_OVERLAY = 2;
	static final int[] frameResIds = {R.drawable.fx_none, R.drawable.fx_frame_white, R.drawable.fx_frame_amber,
			R.drawable.fx_frame_indigo};
	static final int[] frameSampleIds = frameResIds;
	static final int[] textureResIds = {R.drawable.fx_none, R.drawable.fx_texture_rose, R.drawable.fx_texture_blue,
			R.drawable.fx_texture_yellow};
	static final int[] textureSampleIds = textureResIds;
	/**
	 * One per texture; 0 screens it.
	 */
	static final int[] blendModes = {0, BLEND_MULTIPLY, 0, BLEND_OVERLAY};
	static final int[] overlayThumbIds = {R.drawable.fx_none, R.drawable.fx_overlay_sun, R.drawable.fx_overlay_haze};
	static final int[] overlayFullIds = overlayThumbIds;
	/**
	 * The 34 effect thumbnails fill indexes 0 to 33, and the light filters follow from 34 on. If
	 * the effect list changes, both 34s must change with it.
	 */
	static final int[] lightThumbIds = new int[34 + LightFilterHelper.LIGHTS.length];
	/**
	 * The purchase; nothing in the app sets it.
	 */
	static boolean unlocked = false;

	static {
		int[] effects = {R.drawable.fx_none, R.drawable.fx_gray, R.drawable.fx_sepia, R.drawable.fx_warmth,
				R.drawable.fx_fade, R.drawable.fx_glow, R.drawable.fx_bloom, R.drawable.fx_color_splash,
				R.drawable.fx_exposure, R.drawable.fx_lens_flare, R.drawable.fx_glitch, R.drawable.fx_shadow_lift,
				R.drawable.fx_tint, R.drawable.fx_sharpen, R.drawable.fx_contrast, R.drawable.fx_vignette,
				R.drawable.fx_soft_focus, R.drawable.fx_emboss, R.drawable.fx_dodge, R.drawable.fx_posterize,
				R.drawable.fx_burn, R.drawable.fx_edge_glow, R.drawable.fx_pastel, R.drawable.fx_fade_mid,
				R.drawable.fx_rainbow, R.drawable.fx_mist, R.drawable.fx_tilt_mask, R.drawable.fx_hue_shift,
				R.drawable.fx_noise, R.drawable.fx_duotone, R.drawable.fx_invert, R.drawable.fx_cross_process,
				R.drawable.fx_cyanotype, R.drawable.fx_retro};
		// Effects has exactly 34 entries, which fills the slots in front of the light filters.
		System.arraycopy(effects, 0, lightThumbIds, 0, effects.length);
		System.arraycopy(LightFilterHelper.LIGHTS, 0, lightThumbIds, 34, LightFilterHelper.LIGHTS.length);
	}

	interface StartupHook {
		void start();
	}

	interface CreateHook {
		void run();
	}

	interface ProGate {
		void show();
	}

	/**
	 * Whether the lists badge their pro entries: while the purchase is locked.
	 */
	static boolean loadThumbnails(Context context) {
		return !unlocked;
	}

	/**
	 * Bytes the heap may still take.
	 */
	static long availableMemory() {
		Runtime runtime = Runtime.getRuntime();
		// This is the heap limit minus what is in use (total minus free). For example, max 256 MB,
		// total 100 MB and free 20 MB leave 176 MB.
		return runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
	}

	/**
	 * The lists are fixed ids of this build, so there is nothing to load at run time.
	 */
	static void initResources(Context context) {
	}
}
