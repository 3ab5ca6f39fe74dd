package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The blurred copy that tilt shift shows outside its focus.
 */
class PreviewFactory {
	/**
	 * Halves the picture, each pixel averaging 2x2, until the halvings reach the radius: radius 1
	 * halves once and 15 four times. The result stays small and is stretched where it is drawn.
	 */
	Bitmap createPreview(Context context, Bitmap source, int radius) {
		Bitmap preview = source;
		// Size doubles each round, so radius 1 halves once and 15 halves four times. A radius of 0
		// or below returns the source itself.
		for (int size = 1; size <= radius; size *= 2) {
			// Math.max keeps each side at least 1 pixel once a side is down to 1.
			preview = scaleBitmap(preview, Math.max(1, preview.getWidth() / 2), Math.max(1, preview.getHeight() / 2), true);
		}
		return preview;
	}

	static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean filter) {
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setFilterBitmap(filter);
		new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), paint);
		return scaled;
	}
}
