/*
 * Edits one photo on Android. The host supplies a source bitmap and a BitmapListener; the fragment
 * shows four thumbnail lists (light effects, frames, textures, overlays), a seek bar for nine
 * adjustments and a tilt-shift editor, and all of them write into one EffectParams. Each change
 * calls startRender, whose AsyncTask redraws workingBitmap from the source and runs a fixed chain
 * on it: texture grain when set, tilt shift, the indexed effect, the colour grade, glow, overlay,
 * texture and frame. The finished workingBitmap goes to the listener on the UI thread.
 * backupParams holds a snapshot, refreshed on most button clicks, that cancel and back restore;
 * the static helpers do the pixel-array and colour-matrix work on mutable ARGB_8888 bitmaps.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

import android.os.AsyncTask;
import com.bramerel.collage.musically.grid.j.TiltFragment;
import com.bramerel.collage.musically.grid.j.TiltRenderer;
import com.bramerel.collage.musically.grid.j.TiltSettings;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * setSourceBitmap (or setBitmap) must come before the first render, since RenderTask copies
 * sourceBitmap without a null check. setBitmapListener must come before a render finishes, since
 * onPostExecute calls the listener directly.
 */
public class EffectEditorFragment extends Fragment {

	/**
	 * Only ever read: each render first draws it into workingBitmap, so effects never pile up from
	 * one render to the next, and its size sets the size of every result.
	 */
	private Bitmap sourceBitmap;
	/**
	 * The render target, reused across renders and handed to the listener and the tilt editor;
	 * setSourceBitmap sets it to null so the next render copies the new source at its own size.
	 */
	Bitmap workingBitmap;
	public static Paint sepiaPaint;
	public static Paint grayPaint;
	/**
	 * Created lazily in onPreExecute and shown for each render; onCreate sets it to null so a
	 * re-created fragment builds one for its new activity.
	 */
	public ProgressDialog progressDialog;
	/**
	 * The most recent render; startRender starts a new task only when this one is not RUNNING, so
	 * a request made during a render is dropped rather than queued.
	 */
	RenderTask renderTask;
	boolean rendering = false;
	/**
	 * When the host sets it, it replaces the frame list's own click handling, including the lock
	 * check. commitChanges calls it with the restored frame, and the render then skips drawFrame.
	 */
	FilterAdapter.ItemClickListener frameChangeListener = null;
	/**
	 * Receives workingBitmap itself after each render while the fragment is added; the next render
	 * draws into that same bitmap.
	 */
	BitmapListener resultCallback;
	int thumbSize;
	LightFilterHelper lightFilterHelper;
	private boolean initializing = true;
	/**
	 * Told false when the tilt editor opens and true when that editor is cancelled or applied.
	 */
	FilterFragment.VisibilityListener toggleListener;
	/**
	 * Told the page index on each showControlPage call once setup has finished.
	 */
	FilterFragment.IndexSelectListener changeListener;
	/**
	 * startupHook and createHook each run once, in that order, near the end of onActivityCreated,
	 * after the first page is prepared and before the seek bar gets its listener.
	 */
	FilterResources.StartupHook startupHook;
	FilterResources.CreateHook createHook;

	/**
	 * When true, onCreate loads FilterResources before anything else runs.
	 */
	static boolean libraryLoaded;
	
	static {
		libraryLoaded = false;
		try {
			libraryLoaded = false;
		} catch (Exception e) {
			libraryLoaded = true;
		}
	}


	/**
	 * Applies one of the 33 built-in effects in place, chosen by the light list's position:
	 * position 1 runs grayscale, 2 sepia, and so on up to 33 for retro. The bitmap must be
	 * mutable, since every branch draws into it or writes its pixels. On API level ECLAIR_MR1
	 * nothing is applied.
	 */
	public static void applyEffect(int index, Bitmap srcBitmap) {
		// Indices 34 and up fold to 0, which the decrement turns into -1, so they return
		// unchanged; negative indices match no branch and also leave the bitmap as it was.
		if (index >= 34)
			index = 0;
		// Shifts positions down by one, so position 0 (no effect) becomes -1 and branch 0 serves
		// position 1.
		index--;
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1 || index == -1) {
			return;
		}
		if (index == 0) {
			applyGrayscale(srcBitmap);
		} else if (index == 1) {
			applySepia(srcBitmap);
		} else if (index == 2) {
			applyWarmth(srcBitmap);
		} else if (index == 3) {
			applyFade(srcBitmap);
		} else if (index == 4) {
			applyGlowPass(srcBitmap);
		} else if (index == 5) {
			applyBloom(srcBitmap);
		} else if (index == 6) {
			applyColorSplash(srcBitmap);
		} else if (index == 7) {
			applyExposure(srcBitmap);
		} else if (index == 8) {
			applyLensFlare(srcBitmap);
		} else if (index == 9) {
			applyGlitch(srcBitmap);
		} else if (index == 10) {
			applyShadowLift(srcBitmap);
		} else if (index == 11) {
			applyTint(srcBitmap);
		} else if (index == 12) {
			applySharpenPass(srcBitmap);
		} else if (index == 13) {
			applyContrastBoost(srcBitmap);
		} else if (index == 14) {
			applyVignette(srcBitmap);
		} else if (index == 15) {
			applySoftFocus(srcBitmap);
		} else if (index == 16) {
			applyEmboss(srcBitmap);
		} else if (index == 17) {
			applyDodge(srcBitmap);
		} else if (index == 18) {
			applyPosterize(srcBitmap);
		} else if (index == 19) {
			applyBurn(srcBitmap);
		} else if (index == 20) {
			applyEdgeGlow(srcBitmap);
		} else if (index == 21) {
			applyPastel(srcBitmap);
		} else if (index == 22) {
			applyFadeMid(srcBitmap);
		} else if (index == 23) {
			applyRainbow(srcBitmap);
		} else if (index == 24) {
			applyMistFilter(srcBitmap);
		} else if (index == 25) {
			applyTiltMask(srcBitmap);
		} else if (index == 26) {
			applyHueShift(srcBitmap);
		} else if (index == 27) {
			applyNoise(srcBitmap);
		} else if (index == 28) {
			applyDuotone(srcBitmap);
		} else if (index == 29) {
			applyInvert(srcBitmap);
		} else if (index == 30) {
			applyCrossProcess(srcBitmap);
		} else if (index == 31) {
			applyCyanotype(srcBitmap);
		} else if (index == 32) {
			applyRetro(srcBitmap);
		}
	}


	/**
	 * The texture is a grain, stronger with the index and coarse, since the render draws this small
	 * copy back 2.5 times larger.
	 */
	public static void applyTextureLayer(Bitmap srcBitmap, int textureIndex) {
		// textureIndex 2 gives noise(srcBitmap, 32), which adds a grey value from -32 to +32 to
		// each pixel. The noise is seeded by 32, so the pattern repeats exactly on every render of
		// the same size.
		noise(srcBitmap, 16 * textureIndex);
	}


	/**
	 * Measures the means autoSetParameters reads: saturation ((max - min) / max, 0 to 1), contrast
	 * (twice the luminance's standard deviation, 0 to 1), brightness (luminance, 0 to 1) and
	 * temperature (red over blue, 1 when balanced).
	 */
	public static void applyAutoAdjust(Bitmap srcBitmap, float[] outMetrics) {
		int[] px = pixels(srcBitmap);
		// red and blue start at 1 instead of 0, so a picture with no blue at all still yields a
		// finite ratio.
		double saturation = 0, luminance = 0, squares = 0, red = 1, blue = 1;
		for (int c : px) {
			int r = Color.red(c), g = Color.green(c), b = Color.blue(c), max = Math.max(r, Math.max(g, b));
			// Rec. 601 luma weights, scaled to 0..1: (200, 100, 50) gives (59.8 + 58.7 + 5.7) /
			// 255 ≈ 0.487.
			double y = (0.299 * r + 0.587 * g + 0.114 * b) / 255;
			// A black pixel (max 0) counts as unsaturated instead of dividing by zero; (200, 100,
			// 50) adds (200 − 50) / 200 = 0.75.
			saturation += max == 0 ? 0 : (max - Math.min(r, Math.min(g, b))) / (double) max;
			luminance += y;
			squares += y * y;
			red += r;
			blue += b;
		}
		double mean = luminance / px.length;
		outMetrics[0] = (float) (saturation / px.length);
		// The variance is the mean of the squares minus the squared mean, floored at 0 against
		// rounding. A picture half black and half white has mean 0.5 and mean square 0.5, so
		// variance 0.25, deviation 0.5 and contrast 1.
		outMetrics[1] = (float) (2 * Math.sqrt(Math.max(0, squares / px.length - mean * mean)));
		outMetrics[2] = (float) mean;
		// Sums over the whole picture, so (200, 100, 50) repeated over many pixels gives a ratio
		// close to 200 / 50 = 4.
		outMetrics[3] = (float) (red / blue);
	}

	/**
	 * The live settings: list selections and seek bar moves write here, and each render reads
	 * them. It stays null until onActivityCreated restores or creates it, which is why setBitmap
	 * checks it.
	 */
	public EffectParams effectParams;
	/**
	 * The snapshot that commitChanges restores. myClickHandler refreshes it before every button
	 * action except cancel, and applyEdit refreshes it too.
	 */
	EffectParams backupParams = new EffectParams();


	/**
	 * These paints are static and rebuilt each time onActivityCreated() runs. applySepia and
	 * applyGrayscale need them set before the first render.
	 */
	public static void initPaints() {
		sepiaPaint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Each output channel is a weighted sum of red, green and blue. The red and green rows add
		// up to more than 1 (1.351 and 1.203), so white (255, 255, 255) becomes (255, 255, 239)
		// after clipping, while the alpha row keeps alpha.
		float[] colorData = new float[] {
				// r g b a w
				0.393f, 0.769f, 0.189f, 0, 0, // r
				0.349f, 0.686f, 0.168f, 0, 0, // g
				0.272f, 0.534f, 0.131f, 0, 0, // b
				0, 0, 0, 1f, 0, // a
		};
		colorMatrix.set(colorData);
		sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		grayPaint = new Paint();
		ColorMatrix grayMatrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its luminance grey.
		grayMatrix.setSaturation(0);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
	}

	/**
	 * Each value is neutral at 0, but gamma at 1 and saturation at 50. Contrast scales about mid
	 * grey, temperature warms red against blue, and the tint (hueShift) turns green towards
	 * magenta; sharpen above softness sharpens against a blurred copy, below it blends towards it.
	 */
	private static void applyColorGrade(Bitmap srcBitmap, int brightness, int contrast, int shadowLift, float gammaValue, int hueShift, float softnessAmount,
			float vignetteAmount, int saturation, int temperature, int sharpen) {
		// Worked numbers: contrast 50 gives c = 1.5, and temperature 100 gives t = 0.5, so red is
		// scaled by 1.5 × 1.5 and blue by 1.5 × 0.5. Sharpen 50 with softness 0 gives k = 1, while
		// softness 50 with sharpen 0 gives k = −1, the floor.
		float c = 1 + contrast / 100f, t = temperature / 200f, k = Math.max(-1, (sharpen - softnessAmount) / 50);
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation 50 leaves colour as it is, 0 turns it grey and 100 doubles it.
		colorMatrix.setSaturation(saturation / 50f);
		// The offset 128 × (1 − c) keeps mid grey fixed under any contrast: with c = 1.5, 128 ×
		// 1.5 − 64 = 128. Brightness then adds twice its value to every channel, so 20 adds 40.
		// postConcat makes this run after the saturation step.
		colorMatrix.postConcat(channels(c * (1 + t), c * (1 - hueShift / 200f), c * (1 - t), 128 * (1 - c) + 2 * brightness));
		drawMatrix(srcBitmap, colorMatrix);
		// Gamma and shadow lift share one 256-entry table; the lift is doubled, so shadowLift 40
		// raises black to 80.
		curve(srcBitmap, gammaTable(gammaValue, 2 * shadowLift));
		// A k of exactly 0 skips the blur, which would allocate a full-size copy.
		if (k != 0) {
			// With weights 1 + k and −k, k = 1 gives 2 × pixel − blur, an unsharp mask. k = −1
			// gives 0 × pixel + 1 × blur, the fully blurred copy, which is why k is floored there.
			mix(srcBitmap, pixels(blur(srcBitmap, 2)), 1 + k, -k, 0);
		}
		// This runs on every grade; amount 0 draws a fully transparent ring and leaves the pixels
		// as they are.
		vignette(srcBitmap, vignetteAmount);
	}

	/**
	 * The pixel form of drawBlendedLayer: blend index 0 overlays, 2 draws plainly and any other
	 * screens; the layer is stretched to the target and weighed by its alpha.
	 */
	private static Bitmap blendBitmaps(Bitmap layer, Bitmap target, int blendIndex) {
		// The layer is first scaled into a new bitmap of the target's size, so the two arrays line
		// up pixel for pixel. The inner loop walks blue (s = 0), green (8) and red (16), and the
		// target's alpha is kept.
		int[] px = pixels(target), top = pixels(Bitmap.createScaledBitmap(layer, target.getWidth(), target.getHeight(), true));
		for (int i = 0; i < px.length; i++) {
			int out = px[i] & 0xFF000000, alpha = top[i] >>> 24;
			for (int s = 0; s <= 16; s += 8) {
				int a = px[i] >> s & 255, b = top[i] >> s & 255;
				// Worked numbers with a = 100 and b = 200: screen gives 255 − 155 × 55 / 255 =
				// 222; overlay, since a < 128, gives 2 × 100 × 200 / 255 = 156.
				int blended = blendIndex == 2 ? b : blendIndex != 0 ? 255 - (255 - a) * (255 - b) / 255
						: a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255;
				// The layer's alpha weighs the blend: alpha 128 with the screen result above turns
				// 100 into 100 + 122 × 128 / 255 = 161, and alpha 0 leaves the target as it was.
				out |= (a + (blended - a) * alpha / 255) << s;
			}
			px[i] = out;
		}
		setPixels(target, px);
		// target is changed in place; returning it only allows chaining.
		return target;
	}

	/**
	 * A reduced, blurred copy of the source that tilt shift draws outside its sharp area.
	 * prepareThumbnail builds it lazily and replaceSourceBitmap recycles it.
	 */
	Bitmap previewBitmap;
	/**
	 * Added under the tag "my_tilt_fragment", so a later click finds it again instead of adding a
	 * second one.
	 */
	TiltFragment tiltFragment;
	/**
	 * The four slides are loaded in onActivityCreated and paired in showControlPage. Moving to a
	 * later page slides in from the right and out to the left; moving back uses the other pair.
	 */
	private Animation slideOutLeft;
	private Animation slideInRight;
	private ViewSwitcher viewSwitcher;
	private Animation slideInLeft;
	private Animation slideOutRight;


	private static void applySepia(Bitmap srcBitmap) {
		Canvas canvas = new Canvas(srcBitmap);
		// Source and destination are the same bitmap, so the paint's colour filter rewrites it in
		// place.
		canvas.drawBitmap(srcBitmap, 0, 0, sepiaPaint);
	}

	private static void applyGrayscale(Bitmap srcBitmap) {
		Canvas canvas = new Canvas(srcBitmap);
		canvas.drawBitmap(srcBitmap, 0, 0, grayPaint);

	}

	/**
	 * Draws the bitmap over itself through the matrix, as applySepia does through its paint.
	 */
	private static void drawMatrix(Bitmap bm, ColorMatrix colorMatrix) {
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(bm).drawBitmap(bm, 0, 0, paint);
	}

	/**
	 * Scales red, green and blue and adds the same offset to each.
	 */
	private static ColorMatrix channels(float r, float g, float b, float add) {
		// A row-major 4 × 5 matrix: each row gives one output channel from red, green, blue and
		// alpha, and the fifth column adds an offset in 0..255 units. The last row passes alpha
		// through.
		return new ColorMatrix(new float[] {r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0});
	}

	/**
	 * Maps the luminance onto a ramp from dark (at black) to light (at white).
	 */
	private static void tone(Bitmap bm, int dark, int light) {
		float[] m = new float[20];
		for (int c = 0; c < 3; c++) {
			// The shift picks one channel out of a packed colour: 16 for red, 8 for green, 0 for
			// blue. Each output channel then becomes dark's value plus span times the weighted
			// luma share.
			int d = (dark >> (16 - 8 * c)) & 255, span = ((light >> (16 - 8 * c)) & 255) - d;
			// With dark black and light white, span is 255 in each channel and the result is plain
			// luminance grey. A channel that is equal in dark and light has span 0 and comes out
			// constant.
			m[5 * c] = 0.299f * span / 255;
			m[5 * c + 1] = 0.587f * span / 255;
			m[5 * c + 2] = 0.114f * span / 255;
			m[5 * c + 4] = d;
		}
		// Keeps alpha: without it the alpha row is all zero and every pixel would come out
		// transparent.
		m[18] = 1;
		drawMatrix(bm, new ColorMatrix(m));
	}

	/**
	 * Fills the bitmap with the shader through the transfer mode.
	 */
	private static void shade(Bitmap bm, Shader shader, PorterDuff.Mode mode) {
		// drawPaint covers the whole bitmap; the transfer mode decides how the shader's colour
		// meets each existing pixel.
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(mode));
		new Canvas(bm).drawPaint(paint);
	}

	/**
	 * Darkens towards the corners; amount is the black's opacity there, 0 to 1.
	 */
	private static void vignette(Bitmap bm, float amount) {
		int w = bm.getWidth(), h = bm.getHeight();
		// The radius is half the diagonal, so the corners fall on the gradient's end. The first
		// two stops are both transparent, so the inner half of the radius stays untouched. For 800
		// × 600 the radius is 500, darkening starts 250 px out, and amount 0.8 gives a corner
		// alpha of 204.
		shade(bm, new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2, new int[] {0, 0, Color.argb(clamp(255 * amount), 0, 0, 0)},
				new float[] {0, 0.5f, 1}, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_OVER);
	}

	/**
	 * A blurred copy at full size: halved as the tilt preview is, then stretched back.
	 */
	private static Bitmap blur(Bitmap bm, int radius) {
		// Returns a new bitmap of bm's own size, so callers can mix its pixels with bm's one for
		// one.
		return PreviewFactory.scaleBitmap(new PreviewFactory().createPreview(null, bm, radius), bm.getWidth(), bm.getHeight(), true);
	}

	/**
	 * Screens a blurred copy of layer, dimmed to strength (0 to 1), onto target.
	 */
	private static void glow(Bitmap layer, Bitmap target, int radius, float strength) {
		// layer and target may be the same bitmap: the blurred copy is taken first, so the blend
		// reads the copy rather than half-blended pixels.
		Bitmap blurred = blur(layer, radius);
		// Strength scales the copy's colour, not its alpha: at 0.5 a value of 200 becomes 100.
		// Screening black changes nothing, so only the bright parts add light.
		drawMatrix(blurred, channels(strength, strength, strength, 0));
		// Blend index 1 is screen: a target value of 100 under a glow of 100 becomes 255 − 155 ×
		// 155 / 255 ≈ 161.
		blendBitmaps(blurred, target, 1);
	}

	private static int[] pixels(Bitmap bm) {
		// Packed ARGB ints, row by row with a stride of the width, so index i is pixel (i % width,
		// i / width).
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return px;
	}

	private static void setPixels(Bitmap bm, int[] px) {
		bm.setPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
	}

	private static int clamp(float v) {
		// Truncates rather than rounds, so 127.9 becomes 127; gammaTable adds 0.5 first to get
		// rounding.
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	/**
	 * Each channel becomes a × its value + b × the same channel of other + add; alpha stays.
	 */
	private static void mix(Bitmap bm, int[] other, float a, float b, int add) {
		// other must hold at least one entry per pixel of bm. Worked numbers: applySharpenPass's
		// weights 2.5 and −1.5 turn 100 over a blurred 80 into 250 − 120 = 130. Because those
		// weights sum to 1, flat areas stay the same.
		int[] px = pixels(bm);
		for (int i = 0; i < px.length; i++) {
			int out = px[i] & 0xFF000000;
			for (int s = 0; s <= 16; s += 8) {
				out |= clamp(a * (px[i] >> s & 255) + b * (other[i] >> s & 255) + add) << s;
			}
			px[i] = out;
		}
		setPixels(bm, px);
	}

	/**
	 * Maps each channel through the table; alpha stays.
	 */
	private static void curve(Bitmap bm, int[] table) {
		// table needs 256 entries; red, green and blue are each looked up separately.
		int[] px = pixels(bm);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			px[i] = c & 0xFF000000 | table[c >> 16 & 255] << 16 | table[c >> 8 & 255] << 8 | table[c & 255];
		}
		setPixels(bm, px);
	}

	/**
	 * Raises each value (as a share of 255) to gamma and lifts the dark end by up to lift.
	 */
	private static int[] gammaTable(float gamma, float lift) {
		int[] table = new int[256];
		for (int v = 0; v < 256; v++) {
			float x = v / 255f;
			// The lift term lift × (1 − x)² is full at black and zero at white, and + 0.5 rounds.
			// With gamma 1 and lift 80, 0 maps to 80, 128 to about 148 and 255 stays 255. Gamma
			// 0.6 maps 64 to 111, and gamma 1.8 maps 64 to 21.
			table[v] = clamp(255 * (float) Math.pow(x, gamma) + lift * (1 - x) * (1 - x) + 0.5f);
		}
		return table;
	}

	/**
	 * Adds a grey grain of up to amount either way, the same on every render.
	 */
	private static void noise(Bitmap bm, int amount) {
		// Seeded by amount, so the grain depends only on amount and the pixel count and repeats
		// between renders. amount must not be negative, since a bound below 1 makes nextInt throw;
		// amount 0 yields all zeros and no change.
		Random random = new Random(amount);
		int[] grain = new int[bm.getWidth() * bm.getHeight()];
		for (int i = 0; i < grain.length; i++) {
			// Draws a value from 0 to 2 × amount and spreads it into red, green and blue alike,
			// giving a grey grain.
			grain[i] = random.nextInt(2 * amount + 1) * 0x10101;
		}
		// Subtracting amount centres the grain, so amount 40 adds anything from −40 to +40.
		mix(bm, grain, 1, 1, -amount);
	}

	/**
	 * Builds the four list adapters and their horizontal RecyclerViews, then selects the indices
	 * held in effectParams. It needs effectParams and the inflated view, so it runs from
	 * onActivityCreated. A click on a locked item shows the pro prompt; any other click reads all
	 * four selections and starts a render.
	 */
	private void setupLists() {

		FilterAdapter.ItemClickListener lightClickListener = new FilterAdapter.ItemClickListener() {
			@Override
			public void onItemClicked(int position) {
				// The test is strict: with proStartIndex 5, position 5 is still free and positions
				// 6 onward prompt.
				if (!FilterResources.unlocked && position > lightList.proStartIndex) {
					showProToast();
				} else {
					readListSelections();
				}
			}
		};
		FilterAdapter.ItemClickListener frameClickListener = new FilterAdapter.ItemClickListener() {
			@Override
			public void onItemClicked(int position) {
				if (!FilterResources.unlocked && position > frameList.proStartIndex) {
					showProToast();
				} else {
					readListSelections();
				}
			}
		};

		FilterAdapter.ItemClickListener textureClickListener = new FilterAdapter.ItemClickListener() {
			@Override
			public void onItemClicked(int position) {
				if (!FilterResources.unlocked && position > textureList.proStartIndex) {
					showProToast();
				} else {
					readListSelections();
				}
			}
		};

		FilterAdapter.ItemClickListener overlayClickListener = new FilterAdapter.ItemClickListener() {
			@Override
			public void onItemClicked(int position) {
				if (!FilterResources.unlocked && position > overlayList.proStartIndex) {
					showProToast();
				} else {
					readListSelections();
				}
			}
		};

		// A host frame listener takes over frame clicks entirely, lock check included.
		if (this.frameChangeListener != null)
			frameClickListener = this.frameChangeListener;

		// Each adapter loads its own set of thumbnails through FilterResources.loadThumbnails.
		frameList = new FilterAdapter(FilterResources.frameResIds, frameClickListener,
				R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxValue, FilterResources.loadThumbnails(hostActivity));
		// Each selection listener writes the new index into effectParams at once; renders start
		// only from the click listeners.
		frameList.setSelectionListener(new FilterAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int selectedIndex) {
				effectParams.frameIndex = selectedIndex;
			}
		});

		textureList = new FilterAdapter(FilterResources.textureResIds, textureClickListener,
				R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxValue, FilterResources.loadThumbnails(hostActivity));
		textureList.setSelectionListener(new FilterAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int selectedIndex) {
				effectParams.textureIndex = selectedIndex;
			}
		});

		overlayList = new FilterAdapter(FilterResources.overlayThumbIds, overlayClickListener,
				R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxValue, FilterResources.loadThumbnails(hostActivity));
		overlayList.setSelectionListener(new FilterAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int selectedIndex) {
				effectParams.overlayIndex = selectedIndex;
			}
		});

		lightList = new FilterAdapter(FilterResources.lightThumbIds, lightClickListener,
				R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxValue, FilterResources.loadThumbnails(hostActivity));
		lightList.setSelectionListener(new FilterAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int selectedIndex) {
				effectParams.effectIndex = selectedIndex;
			}
		});

		RecyclerView recyclerView = getView().findViewById(R.id.border_RecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(frameList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());


		recyclerView = getView().findViewById(R.id.texture_RecyclerView);
		layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(textureList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView = getView().findViewById(R.id.overlay_RecyclerView);
		layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(overlayList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView = getView().findViewById(R.id.filter_RecyclerView);
		layoutManager = new LinearLayoutManager(appContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(lightList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		textureList.selectItem(effectParams.textureIndex);
		frameList.selectItem(effectParams.frameIndex);
		overlayList.selectItem(effectParams.overlayIndex);
		// A saved effect index beyond the light list's size falls back to 0, no effect.
		if (effectParams.effectIndex >= lightList.getItemCount()) {
			effectParams.effectIndex = 0;
		}
		lightList.selectItem(effectParams.effectIndex);
	}

	FilterAdapter textureList;
	FilterAdapter frameList;
	FilterAdapter overlayList;
	FilterAdapter lightList;

	View autoSetView;

	/**
	 * Decodes the full overlay image for index, or returns null when index is 0, is out of range,
	 * or the fragment is not added. The caller owns the result and must recycle it; the render
	 * does so after drawing.
	 */
	Bitmap loadOverlayBitmap(int index) {
		Bitmap overlay = null;

		if (this.isAdded()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// At or below this amount of free memory the overlay decodes at half size; drawing
			// stretches it to the target anyway.
			if (FilterResources.availableMemory() > 1.024E07) {
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = 2;
			}
			if (index > 0 && index < FilterResources.overlayFullIds.length) {
				overlay = BitmapFactory.decodeResource(getResources(), FilterResources.overlayFullIds[index], options);
				// copy may return a new bitmap, so the decoded one is recycled only when the two
				// differ.
				if (overlay.getConfig() != Bitmap.Config.ARGB_8888) {
					Bitmap converted = overlay.copy(Bitmap.Config.ARGB_8888, false);
					if (overlay != converted) {
						overlay.recycle();
					}
					overlay = converted;
				}
				// if necessary, rotate to match portrait or landscape
				int overlayWidth = overlay.getWidth();
				int overlayHeight = overlay.getHeight();
				// Rotates when the orientations differ: a 600 × 800 portrait source with a 1200 ×
				// 900 overlay gets the overlay as 900 × 1200. A square on either side never
				// rotates.
				if (sourceHeight > sourceWidth && overlayHeight < overlayWidth || sourceHeight < sourceWidth && overlayHeight > overlayWidth) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					Bitmap rotated = Bitmap
							.createBitmap(overlay, 0, 0, overlay.getWidth(), overlay.getHeight(), matrix, true);
					if (rotated != overlay)
						overlay.recycle();
					overlay = rotated;
				}
			}
		}
		
		return overlay;

	}

	/**
	 * The four applyAutoAdjust measures of the current source, kept between auto presses and
	 * cleared by setSourceBitmap.
	 */
	float[] measuredStats;

	/**
	 * Any value at or below 0 counts as unmeasured, so a picture whose saturation or brightness
	 * measures 0, such as an all-black one, is measured again on every press.
	 */
	boolean hasMeasurements() {
		if (measuredStats == null) {
			return false;
		} else {
			for (int index = 0; index < adjustmentCount; index++) {
				if (measuredStats[index] <= 0)
					return false;
			}
		}
		return true;
	}


	/**
	 * Measures once per source, maps the measures to seek bar values around 50, and applies them
	 * with a render.
	 */
	void autoSetParameters() {
		if (!hasMeasurements()) {
			measuredStats = new float[adjustmentCount];
			Bitmap sample;
			int bmWidth = sourceBitmap.getWidth();
			int bmHeight = sourceBitmap.getHeight();

			int inSampleSize = 1;
			int pixelCount = sourceBitmap.getWidth() * sourceBitmap.getHeight();
			// Large sources are downscaled before measuring: 800 × 1000 (800,000 pixels) is copied
			// at full size, 2000 × 1500 is halved per side, and 4000 × 3000 is quartered.
			if (pixelCount < 810000) {
				inSampleSize = 1;
			} else if (pixelCount < 4000000) {
				inSampleSize = 2;
			} else {
				inSampleSize = 4;
			}
			if (inSampleSize > 1) {
				sample = Bitmap.createScaledBitmap(sourceBitmap, bmWidth / inSampleSize, bmHeight / inSampleSize, false);
				// compareTo is 0 only for the same config, so any other config is converted.
				if (sample.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
					Bitmap converted = sample.copy(Bitmap.Config.ARGB_8888, false);
					sample.recycle();
					sample = converted;
				}
			} else {
				sample = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			applyAutoAdjust(sample, measuredStats);
			// The sample is a new bitmap on both paths, so recycling it leaves sourceBitmap
			// intact.
			sample.recycle();
		}
		if (measuredStats != null && measuredStats.length >= adjustmentCount) {
			float saturation = measuredStats[0];
			float contrast = measuredStats[1];
			float brightness = measuredStats[2];
			float temperature = measuredStats[3];
			int brightnessValue = 50;
			// Brightness from 0.46 to 0.54 keeps 50. Otherwise darker pictures go up and lighter
			// ones down: 0.3 gives 50 + 0.2 × 45 = 59, and 0.7 gives 41.
			if (brightness >= 0.46 && brightness <= 0.54) {
				brightnessValue = 50;
			} else {
				brightnessValue = (int) (50 + (0.5 - brightness) * 45);
			}
			int saturationValue = 50;
			if (saturation <= 0.1) {
				saturationValue = 50;
			} else {
				// Saturation 0.5 gives 50 + 20 × 0.5 = 60.
				saturationValue = (int) (50 + (20 * saturation));
			}
			int contrastValue = 50;
			if (contrast <= 0.17) {
				contrastValue = 50;
			} else {
				if (brightness >= 4) {
					brightness = 1;
				}
				// Contrast 0.4 in a picture of brightness 0.5 gives 50 + 25 × 0.5 × 0.4 = 55.
				contrastValue = (int) (50 + (25 * brightness * contrast));
			}
			int temperatureValue = 50;
			// The red-to-blue ratio is capped at 2. A ratio of 1.5 gives 50 − 5 = 45 and 0.5 gives
			// 55, so reddish pictures get values below 50 and bluish ones above.
			if (temperature > 2) {
				temperature = 2;
			}
			if (temperature >= 0.9 && temperature <= 1.1) {
				temperatureValue = 50;
			} else {
				temperatureValue = (int) (50 + (1 - temperature) * 10);
			}
			applyAdjustmentValues(brightnessValue, saturationValue, contrastValue, temperatureValue);
		}
	}

	Context appContext;
	/**
	 * Builds the tilt-shift preview only when it is missing or recycled; both the render thread
	 * and the UI thread call it. The blur size grows with the source width: 2048 px gives 15 and
	 * 4096 gives 30, while anything under about 205 px is raised to 1.5, which becomes 1 when
	 * cast.
	 */
	public void prepareThumbnail(Context context) {
		if (previewBitmap == null || previewBitmap.isRecycled()) {
			if (previewFactory == null) {
				previewFactory = new PreviewFactory();
			}

			float previewSize = 15
					* ((float) Math.sqrt((float) (sourceBitmap.getWidth() * sourceBitmap.getWidth()) / 4194304f));
			if (previewSize < 1.5)
				previewSize = 1.5f;
			previewBitmap = previewFactory.createPreview(context, sourceBitmap, (int) previewSize);

		}
	}

	/**
	 * Shows the value of the adjustment that adjustmentType selects; any other type shows 50. When
	 * the value changes, setProgress fires the seek bar listener, which writes that same value
	 * back through the matching setter.
	 */
	void refreshSeekBarProgress() {
		int progress = 50;
		if (effectParams.adjustmentType == 0) {
			progress = effectParams.brightnessValue();
		} else if (effectParams.adjustmentType == 1) {
			progress = effectParams.contrastValue();
		} else if (effectParams.adjustmentType == 2) {
			progress = effectParams.temperatureValue();
		} else if (effectParams.adjustmentType == 3) {
			progress = effectParams.saturation;
		} else if (effectParams.adjustmentType == 4) {
			progress = effectParams.tintValue();
		} else if (effectParams.adjustmentType == 5) {
			progress = effectParams.sharpenValue();
		} else if (effectParams.adjustmentType == 6) {
			progress = effectParams.blurValue();
		} else if (effectParams.adjustmentType == 7) {
			progress = effectParams.highlightsValue();
		} else if (effectParams.adjustmentType == 8) {
			progress = effectParams.shadowsValue();
		}

		adjustSeekBar.setProgress(progress);
	}

	private static void applyBloom(Bitmap bitmap) {
		// Only what is brighter than about two thirds glows.
		Bitmap bright = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// channels(3, 3, 3, −500) keeps only values above about 167: 200 becomes 100, 170 becomes
		// 10, and 255 clips to 255. The copy is mutable because drawMatrix draws into it.
		drawMatrix(bright, channels(3, 3, 3, -500));
		glow(bright, bitmap, 4, 1);
	}

	private static void applyContrastBoost(Bitmap bitmap) {
		// 1.4 × v − 51 keeps 128 at about 128, pushes 200 to 229 and pulls 50 down to 19.
		drawMatrix(bitmap, channels(1.4f, 1.4f, 1.4f, -51));
	}

	private static void applyGlowPass(Bitmap bitmap) {
		// Screens the picture's own blur onto itself at 70 % strength.
		glow(bitmap, bitmap, 3, 0.7f);
	}

	private static void applyColorSplash(Bitmap bitmap) {
		// Reds stay, every other pixel turns grey.
		int[] px = pixels(bitmap);
		for (int i = 0; i < px.length; i++) {
			int r = Color.red(px[i]), g = Color.green(px[i]), b = Color.blue(px[i]);
			// A pixel keeps its colour only when red is at least 1.4 times its larger other
			// channel: (200, 100, 100) stays, (150, 120, 90) does not.
			if (r < 1.4f * Math.max(g, b)) {
				// Integer luma whose weights sum to 256, so white stays 255; (150, 120, 90)
				// becomes (11550 + 18000 + 2610) >> 8 = 125.
				px[i] = px[i] & 0xFF000000 | (r * 77 + g * 150 + b * 29 >> 8) * 0x10101;
			}
		}
		setPixels(bitmap, px);
	}

	private static void applySoftFocus(Bitmap bitmap) {
		// 40 % of the picture and 60 % of its blur: 200 over a blurred 100 gives 140.
		mix(bitmap, pixels(blur(bitmap, 2)), 0.4f, 0.6f, 0);
	}

	private static void applySharpenPass(Bitmap bitmap) {
		mix(bitmap, pixels(blur(bitmap, 1)), 2.5f, -1.5f, 0);
	}

	private static void applyWarmth(Bitmap bitmap) {
		// Raises red by 15 % and green by 5 % and cuts blue by 20 %, so 200 in each channel
		// becomes (230, 210, 160).
		drawMatrix(bitmap, channels(1.15f, 1.05f, 0.8f, 0));
	}

	private static void applyFade(Bitmap bitmap) {
		// Lowers contrast and lifts black: 0 becomes 55 and 255 about 233.
		drawMatrix(bitmap, channels(0.7f, 0.7f, 0.7f, 55));
	}

	private static void applyNoise(Bitmap bitmap) {
		noise(bitmap, 40);
	}

	private static void applyTint(Bitmap bitmap) {
		// Green drops to 80 % and blue to 90 %, then 25 is added to every channel, giving a
		// magenta cast.
		drawMatrix(bitmap, channels(1, 0.8f, 0.9f, 25));
	}

	private static void applyShadowLift(Bitmap bitmap) {
		// Lifts the shadows by up to 80 at gamma 1: black becomes 80, mid grey about 148, and
		// white stays.
		curve(bitmap, gammaTable(1, 80));
	}

	private static void applyExposure(Bitmap bitmap) {
		// 128 becomes 192, and anything above 170 clips to white.
		drawMatrix(bitmap, channels(1.5f, 1.5f, 1.5f, 0));
	}

	private static void applyLensFlare(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// The gradient centres a quarter of the way in from the top left, reaches 0.6 of the
		// longer side and fades to transparent at its edge. SCREEN can only lighten.
		shade(bitmap, new RadialGradient(w / 4f, h / 4f, Math.max(w, h) * 0.6f, new int[] {0xFFFFF0D0, 0x60FF9040, 0},
				new float[] {0, 0.3f, 1}, Shader.TileMode.CLAMP), PorterDuff.Mode.SCREEN);
	}

	private static void applyGlitch(Bitmap bitmap) {
		// Red comes from a twentieth of the width to the right and blue from as far left, wrapping.
		int w = bitmap.getWidth(), shift = w / 20 + 1;
		int[] px = pixels(bitmap), src = px.clone();
		for (int i = 0; i < px.length; i++) {
			// row is the index of the row's first pixel; adding (i + shift) % w stays inside the
			// same row, so columns wrap around instead of spilling into the next row.
			int row = i - i % w;
			// The mask keeps alpha and green from the pixel itself.
			px[i] = px[i] & 0xFF00FF00 | src[row + (i + shift) % w] & 0xFF0000 | src[row + (i + w - shift) % w] & 0xFF;
		}
		setPixels(bitmap, px);
	}

	private static void applyVignette(Bitmap bitmap) {
		// Corner black at alpha 204.
		vignette(bitmap, 0.8f);
	}

	private static void applyPosterize(Bitmap bitmap) {
		int[] table = new int[256];
		for (int v = 0; v < 256; v++) {
			// Four levels: 0–63 become 0, 64–127 become 85, 128–191 become 170 and 192–255 become
			// 255.
			table[v] = v / 64 * 85;
		}
		curve(bitmap, table);
	}

	private static void applyEmboss(Bitmap bitmap) {
		// Grey relief: the difference from a copy moved one pixel down and right.
		Bitmap moved = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// The copy is drawn over a copy of itself one pixel down and right, so each pixel of moved
		// holds its upper-left neighbour, while the top row and left column keep their own values.
		new Canvas(moved).drawBitmap(bitmap, 1, 1, null);
		// 2 × (pixel − neighbour) + 128: flat areas become mid grey, and 150 next to 120 becomes
		// 188. Grayscale then removes the colour.
		mix(bitmap, pixels(moved), 2, -2, 128);
		applyGrayscale(bitmap);
	}

	private static void applyDuotone(Bitmap bitmap) {
		// Maps black to the first colour and white to the second, with tones between along the
		// ramp.
		tone(bitmap, 0xFF401060, 0xFFFFD060);
	}

	private static void applyInvert(Bitmap bitmap) {
		// Each channel becomes 255 minus itself.
		drawMatrix(bitmap, channels(-1, -1, -1, 255));
	}

	private static void applyCrossProcess(Bitmap bitmap) {
		// Red becomes 1.3v − 25, green 1.2v − 10 and blue 0.6v + 50, so blue's range shrinks to
		// 50..203 while red and green gain contrast.
		drawMatrix(bitmap, new ColorMatrix(new float[] {1.3f, 0, 0, 0, -25, 0, 1.2f, 0, 0, -10, 0, 0, 0.6f, 0, 50, 0, 0, 0, 1, 0}));
	}

	private static void applyCyanotype(Bitmap bitmap) {
		tone(bitmap, 0xFF0B2545, 0xFFE0F0FF);
	}

	private static void applyRetro(Bitmap bitmap) {
		// Mutes the channels with a lift of 40, then darkens the corners to alpha 153.
		drawMatrix(bitmap, channels(0.8f, 0.75f, 0.6f, 40));
		vignette(bitmap, 0.6f);
	}

	private static void applyDodge(Bitmap bitmap) {
		// Gamma 0.6 brightens the mid tones: 64 becomes 111, while black and white stay.
		curve(bitmap, gammaTable(0.6f, 0));
	}

	private static void applyBurn(Bitmap bitmap) {
		// Gamma 1.8 darkens the mid tones: 64 becomes 21.
		curve(bitmap, gammaTable(1.8f, 0));
	}

	private static void applyEdgeGlow(Bitmap bitmap) {
		// What stands above its blurred surround, on black, then glowing.
		mix(bitmap, pixels(blur(bitmap, 1)), 4, -4, 0);
		glow(bitmap, bitmap, 2, 1);
	}

	private static void applyPastel(Bitmap bitmap) {
		// Halves saturation, then 0.7v + 76 lifts black to 76 and keeps white near 254.
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0.5f);
		colorMatrix.postConcat(channels(0.7f, 0.7f, 0.7f, 76));
		drawMatrix(bitmap, colorMatrix);
	}

	private static void applyFadeMid(Bitmap bitmap) {
		// The middle tones flatten towards grey while black and white stay.
		int[] table = new int[256];
		for (int v = 0; v < 256; v++) {
			// The cube of the distance from 128, scaled so that 0 still maps to 0: 64 becomes 112,
			// 192 becomes 144 and 255 becomes 253.
			table[v] = 128 + (v - 128) * (v - 128) * (v - 128) / 16384;
		}
		curve(bitmap, table);
	}

	private static void applyRainbow(Bitmap bitmap) {
		// Six half-transparent colours spaced evenly across the width (null positions), blended
		// with OVERLAY.
		shade(bitmap, new LinearGradient(0, 0, bitmap.getWidth(), 0, new int[] {0x80FF0000, 0x80FFFF00, 0x8000FF00, 0x8000FFFF,
				0x800000FF, 0x80FF00FF}, null, Shader.TileMode.CLAMP), PorterDuff.Mode.OVERLAY);
	}

	private static void applyHueShift(Bitmap bitmap) {
		// Red takes green's place, green blue's and blue red's: a third of the way round the hues.
		drawMatrix(bitmap, new ColorMatrix(new float[] {0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
	}

	private static void applyMistFilter(Bitmap bitmap) {
		// White from about 25 % opacity at the top to about 75 % at the bottom, drawn over the
		// picture.
		shade(bitmap, new LinearGradient(0, 0, 0, bitmap.getHeight(), 0x40FFFFFF, 0xC0FFFFFF, Shader.TileMode.CLAMP),
				PorterDuff.Mode.SRC_OVER);
	}

	private static void applyTiltMask(Bitmap bitmap) {
		// Tilt shift's linear mask: a blurred copy outside a band across the middle.
		TiltSettings settings = new TiltSettings();
		settings.mode = TiltSettings.Mode.LINEAR;
		TiltRenderer.render(new Canvas(bitmap), blur(bitmap, 3), bitmap.getWidth(), bitmap.getHeight(), settings);
	}

	/**
	 * Reads all four lists, not just the clicked one, then starts a render.
	 */
	void readListSelections() {
		effectParams.effectIndex = lightList.getSelectedIndex();
		effectParams.frameIndex = frameList.getSelectedIndex();
		effectParams.textureIndex = textureList.getSelectedIndex();
		effectParams.overlayIndex = overlayList.getSelectedIndex();
		startRender();
	}

	/**
	 * How many measures applyAutoAdjust fills and hasMeasurements checks.
	 */
	int adjustmentCount = 4;


	/**
	 * Restores backupParams when it differs from the live settings, moves each list to the
	 * restored index, and renders. The frame listener is told too, since while it is set the
	 * render draws no frame.
	 */
	private void commitChanges() {
		if (effectParams.differsFrom(backupParams)) {
			effectParams.copyFrom(backupParams);

			textureList.selectItem(effectParams.textureIndex);
			frameList.selectItem(effectParams.frameIndex);
			if (frameChangeListener != null) {
				frameChangeListener.onItemClicked(effectParams.frameIndex);
			}
			overlayList.selectItem(effectParams.overlayIndex);
			if (effectParams.effectIndex >= lightList.getItemCount()) {
				effectParams.effectIndex = 0;
			}
			lightList.selectItem(effectParams.effectIndex);
			startRender();
		}
	}

	/**
	 * tiltFragment must be non-null; the removal happens when the transaction commits.
	 */
	private void removeTiltFragment() {

		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.remove(tiltFragment);
		ft.commit();


	}

	 /**
	  * While the control page (child 0) shows, back restores the snapshot and returns to the tab
	  * buttons (child 1), consuming the event. On the buttons it returns false so the host handles
	  * back.
	  */
	 public boolean handleBack() {
		 boolean handled = true;
			if (viewSwitcher.getDisplayedChild() == 0) {
				// restore the backed-up parameters and refresh the lists
				commitChanges();
				viewSwitcher.setDisplayedChild(1);
			} else {
				handled = false;
			}
			return handled;
		}


	/**
	 * An open tilt editor takes the back press first: commit is called on it and it is removed.
	 * Otherwise handleBack decides.
	 */
	public boolean handleBackPressed() {
		if (tiltFragment != null && tiltFragment.isShowing() == true) {
			tiltFragment.commit();
			removeTiltFragment();
			return true;
		}
		return handleBack();
	}



	/**
	 * Reused for each measurement of the hint text.
	 */
	Rect textBounds = new Rect();
	android.widget.LinearLayout.LayoutParams hintLayoutParams;
	TextView seekBarHint;
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener();

	/**
	 * Moves the value hint above the thumb on every change and writes the value to the adjustment
	 * that adjustmentType selects. The render starts only when the finger lifts.
	 */
	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBarHint == null) {
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}

			if (hintLayoutParams == null) {
				hintLayoutParams = (android.widget.LinearLayout.LayoutParams) seekBarHint.getLayoutParams();
			}
			// The seek bar must be a CustomSeekBarHint. A thumb centred at 300 with text 40 px
			// wide gives a left margin of 280, centring the text on the thumb.
			Rect thumbBounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
			seekBarHint.setText(String.valueOf(progress));
			seekBarHint.getPaint().getTextBounds(seekBarHint.getText().toString(), 0, seekBarHint.getText().length(), textBounds);
			hintLayoutParams.setMargins(thumbBounds.centerX() - (textBounds.width() / 2), 0, 0, 0);
			seekBarHint.setLayoutParams(hintLayoutParams);

			// Types 0–8 match refreshSeekBarProgress; any other type changes nothing.
			if (effectParams.adjustmentType == 0) {
				effectParams.setBrightness(progress);
			} else if (effectParams.adjustmentType == 1) {
				effectParams.setContrast(progress);
			} else if (effectParams.adjustmentType == 2) {
				effectParams.setTemperature(progress);
			} else if (effectParams.adjustmentType == 3) {
				effectParams.setSaturation(progress);
			} else if (effectParams.adjustmentType == 4) {
				effectParams.setTint(progress);
			} else if (effectParams.adjustmentType == 5) {
				effectParams.setSharpen(progress);
			} else if (effectParams.adjustmentType == 6) {
				effectParams.setBlur(progress);
			} else if (effectParams.adjustmentType == 7) {
				effectParams.setHighlights(progress);
			} else if (effectParams.adjustmentType == 8) {
				effectParams.setShadows(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (seekBarHint == null) {
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}
			seekBarHint.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBarHint == null) {
				seekBarHint = getView().findViewById(R.id.seekbar_hint);
			}
			seekBarHint.setVisibility(View.INVISIBLE);
			// The only path by which a drag leads to a render.
			onSeekFinished();
		}
	}

	TextView currentLabel;

	/**
	 * Returns -1 until onActivityCreated has found the flipper.
	 */
	public int getDisplayedChildIndex() {
		if (controlFlipper != null) {
			return controlFlipper.getDisplayedChild();
		} else {
			return -1;
		}
	}

	/**
	 * A static flag, so it unlocks the locked items for every instance and every list.
	 */
	public void setUnlocked(boolean bool) {
		FilterResources.unlocked = bool;
	}


	public interface BitmapListener {
		void onBitmapReady(Bitmap result);
	}

	/**
	 * Does the same as the cancel button: restore the snapshot and return to the tab buttons.
	 */
	public void cancelEdit() {
		this.commitChanges();
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * Makes the current settings the snapshot, so a later cancel returns here.
	 */
	public void applyEdit() {
		this.backupParams.copyFrom(effectParams);
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * The host's ProGate takes precedence; without one, a centred toast shows.
	 */
	void showProToast() {
		if (proGate!=null) {
			proGate.show();
		} else {
			Toast toast = Toast.makeText(appContext, getString(R.string.buy_pro), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

	void resetParams() {
		// Resets, then updates the seek bar and lists and renders.
		effectParams.reset();
		refreshAll();
	}
	
	public void applyParams(EffectParams params) {
		// Copies the given settings in, then updates the seek bar and lists and renders.
		this.effectParams.copyFrom(params);
		refreshAll();
	}
	/**
	 * Like resetParams but without a render.
	 */
	void resetAndRefresh() {
		effectParams.reset();
		syncListSelections();
		refreshSeekBarProgress();
	}

	/**
	 * The seek bar is set first; if its value changes, its listener writes the shown value back
	 * before the render reads effectParams.
	 */
	void refreshAll() {
		refreshSeekBarProgress();
		syncListSelections();
		startRender();
	}

	/**
	 * Unlike setupLists and commitChanges, this does not check the effect index against the light
	 * list's size.
	 */
	void syncListSelections() {
		textureList.selectItem(effectParams.textureIndex);
		frameList.selectItem(effectParams.frameIndex);
		overlayList.selectItem(effectParams.overlayIndex);
		lightList.selectItem(effectParams.effectIndex);
	}

	/**
	 * While a render runs, a new request is ignored, so a change made in the meantime shows only
	 * after the next trigger. Any exception from execute is ignored.
	 */
	public void startRender() {
		if (renderTask == null || renderTask.getStatus() != AsyncTask.Status.RUNNING) {
			renderTask = new RenderTask();
			try {
				renderTask.execute();
			} catch (Exception e) {
			}
		}
	}


	public void onSeekFinished() {
		this.startRender();
	}

	/**
	 * onPreExecute shows the dialog, doInBackground rebuilds workingBitmap from the source and
	 * runs the effect chain, and onPostExecute hands the result to the listener.
	 */
	class RenderTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (EffectEditorFragment.this.isAdded()) {
				// The first render, or the first after a new source, copies the source. Later ones
				// redraw the source over the same bitmap, which is why setSourceBitmap clears it
				// when the size may change.
				if (workingBitmap == null) {
					workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					new Canvas(workingBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
				}
				Canvas result = new Canvas(workingBitmap);
				Paint resultPaint = new Paint();

				result.drawBitmap(sourceBitmap, 0, 0, resultPaint);

				// The grain layer is made on a copy at 0.4 scale and drawn back at 2.5 times, so
				// it covers the full size: 1000 × 800 becomes 400 × 320 and back 1000 × 800.
				if (effectParams.textureLayer > 0) {
					Bitmap scaledSource = getScaledSource(effectParams.textureLayer);
					Canvas textureCanvas = new Canvas(workingBitmap);
					scaleMatrix.reset();
					scaleMatrix.postScale(2.5f, 2.5f);
					textureCanvas.drawBitmap(scaledSource, scaleMatrix, scalePaint);
				}

				// When tilt shift is on and no preview exists yet, the preview is built here on
				// the background thread.
				if (effectParams.tiltSettings != null && effectParams.tiltSettings.mode != TiltSettings.Mode.NONE
						&& previewBitmap == null) {
					prepareThumbnail(EffectEditorFragment.this.getActivity());
				}
				
				if (effectParams.tiltSettings != null && previewBitmap != null && effectParams.tiltSettings.mode != TiltSettings.Mode.NONE) {
					// Tilt shift draws onto the working bitmap, then a faint default glow and
					// grain go on top.
					TiltRenderer.render(result, previewBitmap, workingBitmap.getWidth(),
							workingBitmap.getHeight(), effectParams.tiltSettings);
					applyGrainDefault(workingBitmap);
				}

				// Checked again because the fragment may have been detached during the earlier
				// steps; after cancel, onPostExecute does not run, so no result is delivered.
				if (EffectEditorFragment.this.isAdded()) {
					applyAllEffects(workingBitmap);
				} else {
					cancel(true);
					rendering = false;
				}
			} else {
				rendering = false;
			}

			return null;
		}
		
		int lastScaleIndex = -1;
		Bitmap scaledBitmap;
		Matrix scaleMatrix = new Matrix();
		Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		
		/**
		 * The cache is keyed only by textureLayer and lives on this task instance. startRender
		 * creates a new task every time, so the cache lasts for one render only. A reused bitmap
		 * is redrawn from the source first, because applyTextureLayer works in place.
		 */
		public Bitmap getScaledSource(int textureLayer) {
			float scaleFactor = 0.4f;
			if (lastScaleIndex != textureLayer || scaledBitmap == null) {
				if (scaledBitmap == null) {
					int scaledW = Math.round(sourceBitmap.getWidth() * scaleFactor);
					int scaledH = Math.round(sourceBitmap.getHeight() * scaleFactor);
					// An odd size is raised by one: 0.4 × 1003 = 401.2 rounds to 401 and becomes
					// 402, which draws back at 1005.
					if (scaledW % 2 == 1) {
						scaledW++;
					}
					if (scaledH % 2 == 1) {
						scaledH++;
					}
					// On API levels below HONEYCOMB_MR1, PreviewFactory.scaleBitmap does the
					// scaling; on later ones, Bitmap.createScaledBitmap does.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = true;
						options.inScaled = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inPurgeable = true;
						scaledBitmap = PreviewFactory.scaleBitmap(sourceBitmap, scaledW, scaledH, false);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledW, scaledH, false);
					}
				} else {
					// make sure the existing scaledBitmap is reset for new use.
					Canvas scaledCanvas = new Canvas(scaledBitmap);
					scaleMatrix.reset();
					// Redrawn at the same 0.4 scale as the first scaling, covering the earlier
					// grain before the new one is added.
					scaleMatrix.postScale(scaleFactor, scaleFactor);
					scaledCanvas.drawBitmap(sourceBitmap, scaleMatrix, scalePaint);
				}
				EffectEditorFragment.applyTextureLayer(scaledBitmap, textureLayer);
				lastScaleIndex = textureLayer;
			}
			return scaledBitmap;
		}

		@Override
		protected void onPostExecute(Void result) {
			rendering = false;
			// An exception from dismiss is ignored, so the result is still delivered.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			if (EffectEditorFragment.this.isAdded()) {
				// The listener gets workingBitmap itself, and the next render overwrites it in
				// place.
				resultCallback.onBitmapReady(workingBitmap);
			}
		}

		@Override
		protected void onPreExecute() {
			rendering = true;
			// Dialog failures are ignored, so the render runs regardless.
			try {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(appContext);
				}
				progressDialog.show();

			} catch (Exception e) {
			}

		}

		void applyColorSettings(Bitmap bitmap) {
			// Passes every grading field in applyColorGrade's order; the getters supply shadow
			// lift, gamma and hue shift.
			applyColorGrade(bitmap, effectParams.brightness, effectParams.contrast,
					effectParams.getShadowLift(), effectParams.getGamma(), effectParams.getHueShift(), effectParams.softness,
					effectParams.vignette, effectParams.saturation, effectParams.temperature, effectParams.sharpen);
		}

		void applyAllEffects(Bitmap bitmap) {
			// Indices up to 33 use the built-in effects. Higher ones go to LightFilterHelper
			// shifted down by 34, so index 36 runs its filter 2.
			if (effectParams.effectIndex <= 33) {
				applyEffect(effectParams.effectIndex, bitmap);

			} else {
				if (lightFilterHelper == null) {
					lightFilterHelper = new LightFilterHelper(appContext);
				}
				lightFilterHelper.applyFilter(bitmap, effectParams.effectIndex - 34);
			}
			// The colour grade runs only when some value is off its neutral: zero everywhere,
			// except gamma, which is neutral at 1, and saturation, at 50.
			if (effectParams.brightness != 0 || effectParams.contrast != 0 || effectParams.getShadowLift() != 0
					|| effectParams.getGamma() != 1 || effectParams.getHueShift() != 0 || effectParams.softness != 0
					|| effectParams.vignette != 0 || effectParams.saturation != 50 || effectParams.temperature != 0
					|| effectParams.sharpen != 0) {
				applyColorSettings(bitmap);
			}

			// A glow of radius 18 plus a grain of glowAmount × 128 either way: 0.25 gives 32.
			if (effectParams.glowAmount > 0) {
				long glowStartTime = System.nanoTime();
				applyGlow(bitmap, 18, effectParams.glowAmount);

			}

			Bitmap overlayBitmap = loadOverlayBitmap(effectParams.overlayIndex);
			if (overlayBitmap != null && overlayBitmap.isRecycled() == false) {
				// Above GINGERBREAD_MR1 the overlay is drawn through the canvas. getBlendIndex
				// gives 2, a plain draw, for overlay 2, and 1, screen, for all others.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					drawBlendedLayer(overlayBitmap, bitmap, getBlendIndex(effectParams.overlayIndex));
				} else {
					if (getBlendIndex(overlayList.getSelectedIndex()) == 0) {
						blendBitmaps(overlayBitmap, bitmap,
								getBlendIndex(effectParams.overlayIndex));
					} else {
						drawBlendedLayer(overlayBitmap, bitmap, getBlendIndex(effectParams.overlayIndex));
					}
				}
				// A fresh overlay is decoded on each render, so it is recycled as soon as it is
				// drawn.
				overlayBitmap.recycle();

			}
			// The texture comes after the overlay and the frame comes last, so the frame sits on
			// top. With a host frame listener, no frame is drawn here.
			drawTexture(bitmap, effectParams.textureIndex, false);
			if (frameChangeListener == null)
				drawFrame(bitmap, effectParams.frameIndex, false);

			Canvas originalCanvas = new Canvas(bitmap);
			if (effectParams.effectIndex < 2) {
				originalCanvas.drawBitmap(bitmap, 0, 0, new Paint());
			}
		}
	}

	


	FilterResources.ProGate proGate;
	SeekBar adjustSeekBar;
	/**
	 * Read only in onCreateView, so it must be set before the view is created.
	 */
	private boolean showNavigation;
	/**
	 * When false, myClickHandler ignores every click.
	 */
	private boolean enabled = true;
	/**
	 * The page shown when onActivityCreated runs.
	 */
	int selectedTab = 0;
	Activity hostActivity;
	/**
	 * Valid pages are 0–13. Before the view exists, the index is only stored for
	 * onActivityCreated.
	 */
	public void setSelectedTab(int index ){
		if (index >= 0 && index < 14){
			selectedTab = index;
			if (getView()!=null) {
				showControlPage(index);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);
		View view = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);
		LinearLayout navigation = view.findViewById(R.id.ll_fragment_effect_navigation);
		// The navigation bar's visibility is fixed here at view creation.
		if (showNavigation) {
			navigation.setVisibility(View.VISIBLE);
		} else {
			navigation.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// appContext and hostActivity are set again in onActivityCreated.
		appContext = getActivity();
		hostActivity = getActivity();
	}

	/**
	 * The effect parameters come from saved state first, then from the arguments, and finally from defaults.
	 * The lists are set up before viewSwitcher and controlFlipper are looked up, and
	 * showControlPage needs both of those. initializing stays true until the end, so setup never
	 * calls changeListener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (libraryLoaded) {
			FilterResources.initResources(getActivity());
		}
		// Cleared so the next render builds a dialog for the current activity.
		progressDialog = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Saved state wins over arguments; both are read under the same bundle key.
			effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));

		} else if (getArguments()!=null){
			effectParams = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));
		}
		// When neither source held settings, the defaults are used.
		if (effectParams == null){
			effectParams = new EffectParams();
		}

		appContext = getActivity();
		hostActivity = getActivity();
		// The paints come before the lists, since a list click may start a render that uses them.
		initPaints();
		// setupLists needs effectParams non-null and the view inflated.
		setupLists();

		viewSwitcher = getView().findViewById(R.id.viewswitcher);
		controlFlipper = getView().findViewById(R.id.control_container);
		slideInLeft = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_right);



		this.currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);

		// showControlPage switches viewSwitcher to the controls, so the next call puts the tab
		// buttons back while the flipper keeps the selected page ready.
		showControlPage(this.selectedTab);

		viewSwitcher.setDisplayedChild(1);
		
		updateButtonLabel(this.selectedTab);
		if (startupHook != null) {
			startupHook.start();
		}
		if (createHook != null) {
			createHook.run();
		}
		// From here on, seek bar moves write into effectParams.
		adjustSeekBar = getView().findViewById(R.id.seek_bar_adjustment);
		adjustSeekBar.setOnSeekBarChangeListener(seekListener);

		// Replaces any helper the render created earlier.
		lightFilterHelper = new LightFilterHelper(appContext);
		initializing = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// This uses the same key that onActivityCreated() reads back.
		savedInstanceState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void setBitmapListener(BitmapListener callback) {
		this.resultCallback = callback;

	}

	/**
	 * Needs effectButtons, which updateButtonLabel builds in onActivityCreated. A negative index
	 * gives the plain "Effect" label, and an index above 13 is outside the array.
	 */
	public String getButtonText(int index) {

		if (index >= 0) {
			return effectButtons[index].getText().toString();
		} else {
			return "Effect";
		}
	}

	public void setVisibilityListener(FilterFragment.VisibilityListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	public void setIndexSelectListener(FilterFragment.IndexSelectListener selectListener) {
		this.changeListener = selectListener;
	}


	/**
	 * Every action except cancel first makes the current settings the snapshot, so cancel undoes
	 * only what changed since the last button. For example, raising brightness and then pressing
	 * contrast stores the brighter state, and cancel then undoes only the contrast change.
	 */
	public void myClickHandler(int viewId) {
		if (!enabled) {
			return;
		}
		if (viewId != R.id.button_lib_cancel) {
			backupParams.copyFrom(effectParams);
		}
		if (viewId == R.id.button_fx) {
			// Pages 0–3 hold the four lists.
			showControlPage(0);
		} else if (viewId == R.id.button_frame) {
			showControlPage(1);
		} else if (viewId == R.id.button_light) {
			showControlPage(2);
		} else if (viewId == R.id.button_texture) {
			showControlPage(3);
		} else if (viewId == R.id.button_filter_reset) {
			resetParams();
		} else if (viewId == R.id.button_brightness) {
			// The nine adjustments share flipper page 4. The index given to showControlPage only
			// picks the label, and adjustmentType picks the value the seek bar edits.
			showControlPage(4);
			effectParams.adjustmentType = 0;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_contrast) {
			showControlPage(6);
			effectParams.adjustmentType = 1;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_temperature) {
			showControlPage(5);
			effectParams.adjustmentType = 2;

			refreshSeekBarProgress();
		} else if (viewId == R.id.button_saturation) {
			showControlPage(7);
			effectParams.adjustmentType = 3;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_tint) {
			showControlPage(8);
			effectParams.adjustmentType = 4;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_sharpen) {
			showControlPage(9);
			effectParams.adjustmentType = 5;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_blur) {
			showControlPage(10);
			effectParams.adjustmentType = 6;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_highlights) {
			showControlPage(11);
			effectParams.adjustmentType = 7;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_shadows) {
			showControlPage(12);
			effectParams.adjustmentType = 8;
			refreshSeekBarProgress();
		} else if (viewId == R.id.button_tilt_shift) {
			if (toggleListener != null) {
				// Hides the host's views, shows the control area with flipper child 5, and leaves
				// the label as it was.
				toggleListener.onVisibilityChanged(false);
			}
			viewSwitcher.setDisplayedChild(0);
			controlFlipper.setDisplayedChild(5);
			updateButtonLabel(-1);
			final FragmentManager fm = getChildFragmentManager();
			tiltFragment = (TiltFragment) fm.findFragmentByTag("my_tilt_fragment");
			boolean isAdded = tiltFragment != null;
			if (isAdded == false) {
				// Start new Fragment
				tiltFragment = new TiltFragment();
				// A running render still draws into workingBitmap, so it is let finish first.
				if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
					try {
						// get() blocks the UI thread until that render ends.
						renderTask.get();
					} catch (Exception e) {
					}
				}
				// The tilt editor gets the plain source with the default glow and grain, not the
				// current effects, together with the blurred preview.
				if (workingBitmap == null) {
					workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					new Canvas(workingBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
				}
				prepareThumbnail(getActivity());
				applyGrainDefault(workingBitmap);
				tiltFragment.setBitmaps(workingBitmap, previewBitmap);
				tiltFragment.setSettings(effectParams.tiltSettings);
				tiltFragment.setListener(new TiltFragment.TiltListener() {
					@Override
					public void onCancel() {
						// Cancel keeps the old tilt settings; the render redraws the full result
						// over what the editor showed.
						if (toggleListener != null) {
							toggleListener.onVisibilityChanged(true);
						}
						removeTiltFragment();
						viewSwitcher.setDisplayedChild(1);
						startRender();
					}

					@Override
					public void onApply(TiltSettings settings) {
						if (toggleListener != null) {
							toggleListener.onVisibilityChanged(true);
						}
						// The new settings take effect in the render started below.
						effectParams.tiltSettings = settings;
						final FragmentTransaction ft = fm.beginTransaction();
						ft.remove(tiltFragment);
						ft.commit();
						viewSwitcher.setDisplayedChild(1);
						startRender();
					}
				});
				final FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.lyrebird_lib_tilt_fragment_container, tiltFragment, "my_tilt_fragment");
				ft.commit();
			} else {

				// The existing editor is shown again and given any bitmaps it lacks.
				if (previewBitmap == null) {
					prepareThumbnail(getActivity());
				}
				if (tiltFragment.workingBitmap == null) {
					tiltFragment.workingBitmap = workingBitmap;
				}
				if (tiltFragment.previewBitmap == null) {
					tiltFragment.previewBitmap = previewBitmap;
				}
				getChildFragmentManager().beginTransaction().show(tiltFragment).commit();
			}
		} else if (viewId == R.id.button_auto_set_parameters) {
			autoSetParameters();
		} else if (viewId == R.id.button_lib_cancel) {
			// Cancel restores the snapshot; OK keeps the edits, which the snapshot taken at the
			// top already holds.
			commitChanges();
			viewSwitcher.setDisplayedChild(1);
		} else if (viewId == R.id.button_lib_ok) {
			viewSwitcher.setDisplayedChild(1);
		}

	}

	PreviewFactory previewFactory;

	ViewFlipper controlFlipper;
	Button[] effectButtons;

	void applyGrainDefault(Bitmap bm) {
		// Strength 0.1: the blurred copy at a tenth of its brightness, then a grain of 12 either
		// way (0.1 × 128 = 12.8, truncated).
		applyGlow(bm, 18, 0.1f);
	}

	/**
	 * A glow of a copy blurred by radius pixels, screened on at strength (0 to 1), then a grain of
	 * strength times 128 either way.
	 */
	private static void applyGlow(Bitmap bm, int radius, float strength) {
		glow(bm, bm, radius, strength);
		noise(bm, (int) (strength * 128));
	}


	private int maxValue = 1000;


	public void applyAdjustmentValues(int brightness, int saturation, int contrast, int temperature) {
		effectParams.setBrightness(brightness);
		effectParams.setContrast(contrast);
		effectParams.setSaturation(saturation);
		effectParams.setTemperature(temperature);
		// Tint is also reset to 50.
		effectParams.setTint(50);
		refreshAll();
	}

	int proStartIndex = 0;

	/**
	 * Switches viewSwitcher to the controls and slides the flipper in the direction of page order.
	 * The auto-set button shows only on the adjustment page. For a page already shown, only the
	 * label is updated.
	 */
	void showControlPage(int index) {
		if (!initializing && changeListener != null) {
			changeListener.onIndexSelected(index);
		}
		viewSwitcher.setDisplayedChild(0);
		if (autoSetView==null) {
			autoSetView = getView().findViewById(R.id.button_auto_set_parameters);
		}
		autoSetView.setVisibility(View.INVISIBLE);
		int currentDisplayedIndex = controlFlipper.getDisplayedChild();
		if (index == 0) {
			updateButtonLabel(0);
			if (currentDisplayedIndex == 0) {
				return;
			}
			// Page 0 is the first page, so it always slides back.
			controlFlipper.setInAnimation(slideInLeft);
			controlFlipper.setOutAnimation(slideOutRight);
			controlFlipper.setDisplayedChild(0);
		}
		if (index == 1) {
			updateButtonLabel(1);
			if (currentDisplayedIndex == 1) {
				return;
			}
			if (currentDisplayedIndex == 0) {
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			} else {
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			}
			controlFlipper.setDisplayedChild(1);
		}
		if (index == 2) {
			updateButtonLabel(2);
			if (currentDisplayedIndex == 2) {
				return;
			}
			if (currentDisplayedIndex == 3 || currentDisplayedIndex == 4) {
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			} else {
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			}
			controlFlipper.setDisplayedChild(2);

		}
		if (index == 3) {
			updateButtonLabel(3);
			if (currentDisplayedIndex == 3) {
				return;
			}
			if (currentDisplayedIndex == 4) {
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			} else {
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			}
			controlFlipper.setDisplayedChild(3);
			
		}
		// For pages 4–12 only the label changes when the adjustment page already shows, so moving
		// between adjustments does not animate.
		if (index == 4 || index == 6 || index == 7 || index==5
				|| index==8|| index==9|| index==10|| index==11|| index==12) {
			updateButtonLabel(index);
			autoSetView.setVisibility(View.VISIBLE);
			if (currentDisplayedIndex != 4) {
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
				controlFlipper.setDisplayedChild(4);
			}


		}

	}

	private void updateButtonLabel(int index) {
		if (effectButtons == null) {
			// Built once, with indices matching the page numbers: temperature is 5 and contrast 6,
			// as in myClickHandler.
			effectButtons = new Button[14];
			effectButtons[0] = getView().findViewById(R.id.button_fx);
			effectButtons[1] = getView().findViewById(R.id.button_frame);
			effectButtons[2] = getView().findViewById(R.id.button_light);
			effectButtons[3] = getView().findViewById(R.id.button_texture);
			effectButtons[4] = getView().findViewById(R.id.button_brightness);
			effectButtons[6] = getView().findViewById(R.id.button_contrast);
			effectButtons[5] = getView().findViewById(R.id.button_temperature);
			effectButtons[7] = getView().findViewById(R.id.button_saturation);
			effectButtons[8] = getView().findViewById(R.id.button_tint);
			effectButtons[9] = getView().findViewById(R.id.button_sharpen);
			effectButtons[10] = getView().findViewById(R.id.button_blur);
			effectButtons[11] = getView().findViewById(R.id.button_highlights);
			effectButtons[12] = getView().findViewById(R.id.button_shadows);
			effectButtons[13] = getView().findViewById(R.id.button_tilt_shift);
		}
		// A negative index leaves the label as it was.
		if (index>=0) {
			currentLabel.setText(effectButtons[index].getText());
		}
	}

	int sourceWidth;
	int sourceHeight;
	/**
	 * Drops the working bitmap and the measures, so the next render and auto press start from the
	 * new source. The tilt preview is kept; replaceSourceBitmap clears it.
	 */
	public void setSourceBitmap(Bitmap bitmap) {

		this.sourceBitmap = bitmap;
		sourceWidth = this.sourceBitmap.getWidth();
		sourceHeight = this.sourceBitmap.getHeight();
		workingBitmap = null;
		measuredStats = null;
	}

	public void replaceSourceBitmap(Bitmap bitmap) {
		setSourceBitmap(bitmap);
		// The preview was blurred from the old source, so it is recycled and rebuilt on demand.
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		previewBitmap = null;
	}

	/**
	 * A new picture: the settings start over on it, and nothing renders until they change. Before
	 * the lists exist it is only kept.
	 */
	public void setBitmap(Bitmap bitmap) {
		replaceSourceBitmap(bitmap);
		if (effectParams != null) {
			resetAndRefresh();
		}
	}

	/**
	 * Ends the editing: the tab buttons show again.
	 */
	public void close() {
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * A disabled editor takes no clicks.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}





	@Override
	public void onPause() {
		super.onPause();
		// Dismissed so the dialog does not stay on screen while the fragment is paused.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void setShowNavigation(boolean show) {
		showNavigation = show;

	}

	/**
	 * Mode 0 uses OVERLAY and mode 2 is a plain draw. Any other mode uses SCREEN. The layer is
	 * stretched to target's width and height separately, so 1600x1200 drawn onto 800x600 scales
	 * by 0.5 on each axis.
	 */
	@SuppressLint("NewApi")
	public void drawBlendedLayer(Bitmap layer, Bitmap target, int mode) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		PorterDuff.Mode overlayMode = PorterDuff.Mode.SCREEN;
		if (mode == 0) {
			overlayMode = PorterDuff.Mode.OVERLAY;
		}

		PorterDuffXfermode xfermode = new PorterDuffXfermode(overlayMode);
		if (mode == 2) {
			// null leaves the paint's default SRC_OVER, so mode 2 draws the layer plainly over the
			// target.
			xfermode = null;
		}
		paint.setXfermode(xfermode);
		Matrix matrix = new Matrix();
		float x = ((float) target.getWidth() / (float) layer.getWidth());
		float y = ((float) target.getHeight() / (float) layer.getHeight());
		matrix.reset();
		Canvas canvas = new Canvas(target);

		matrix.postScale(x, y);
		canvas.drawBitmap(layer, matrix, paint);
	}

	static int getOverlayMode(int index) {
		return 0;
	}

	static int getBlendIndex(int index) {
		// Index 2 gives 2, a plain draw, and every other index gives 1, screen.
		int output;
		if (index == 2)
			output = 2;
		else {
			output = 1;
		}
		return output;
	}

	/**
	 * Draws frame frameIndex stretched to bm, from the smaller sample image unless drawLarge is
	 * set. Index 0, or one outside frameSampleIds, draws nothing. The method is synchronized on
	 * the fragment, so two frame draws never overlap, and the decoded frame is recycled after
	 * drawing.
	 */
	public synchronized void drawFrame(Bitmap bm, int frameIndex, boolean drawLarge) {
		if (this.isAdded() && frameIndex != 0 && FilterResources.frameSampleIds.length > frameIndex) {
			Bitmap frame;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			if (getOverlayMode(frameIndex) == 1) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			}
			Matrix matrix = new Matrix();
			if (drawLarge) {
				frame = BitmapFactory.decodeResource(getResources(),
						FilterResources.frameResIds[frameIndex]);
			} else {
				frame = BitmapFactory.decodeResource(getResources(),
						FilterResources.frameSampleIds[frameIndex]);
			}
			float x = ((float) bm.getWidth() / (float) frame.getWidth());
			float y = ((float) bm.getHeight() / (float) frame.getHeight());
			matrix.reset();
			Canvas canvas = new Canvas(bm);

			matrix.postScale(x, y);
			canvas.drawBitmap(frame, matrix, paint);
			if (frame != null && bm != frame) {
				frame.recycle();
			}

		}
	}

	@SuppressLint("NewApi")
	public void drawTexture(Bitmap bm, int textureIndex, boolean drawLarge) {
		if (textureIndex != 0) {
			if (this.isAdded() == true) {
				Bitmap texture;
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				PorterDuff.Mode overlayType = PorterDuff.Mode.SCREEN;
				// Each texture's blend mode comes from FilterResources.blendModes. Overlay
				// textures fall back to multiply at or below GINGERBREAD_MR1, and any other mode
				// screens.
				if (FilterResources.blendModes[textureIndex] == FilterResources.BLEND_MULTIPLY) {
					overlayType = PorterDuff.Mode.MULTIPLY;
				} else if (FilterResources.blendModes[textureIndex] == FilterResources.BLEND_OVERLAY && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					overlayType = PorterDuff.Mode.OVERLAY;
				} else if (FilterResources.blendModes[textureIndex] == FilterResources.BLEND_OVERLAY && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					overlayType = PorterDuff.Mode.MULTIPLY;
				}
				paint.setXfermode(new PorterDuffXfermode(overlayType));
				Matrix matrix = new Matrix();
				if (drawLarge) {
					texture = BitmapFactory.decodeResource(getResources(),
							FilterResources.textureResIds[textureIndex]);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The sample decodes at half size at or below the memory threshold.
					if (FilterResources.availableMemory() > 1.024E07) {
						options.inSampleSize = 1;
					} else {
						options.inSampleSize = 2;
					}
					texture = BitmapFactory.decodeResource(getResources(),
							FilterResources.textureSampleIds[textureIndex], options);
				}
				// Stretched per axis to bm: a 1000 × 500 texture on 800 × 600 scales by 0.8 and
				// 1.2.
				float x = ((float) bm.getWidth() / (float) texture.getWidth());
				float y = ((float) bm.getHeight() / (float) texture.getHeight());
				matrix.reset();
				Canvas canvas = new Canvas(bm);

				matrix.postScale(x, y);
				canvas.drawBitmap(texture, matrix, paint);
				if (texture != null && bm != texture) {
					texture.recycle();
				}

			}
		}
	}

}
