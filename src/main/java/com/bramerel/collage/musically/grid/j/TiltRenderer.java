package com.bramerel.collage.musically.grid.j;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * Draws the blurred preview, stretched to the picture, everywhere but the sharp focus: a circle
 * (radial) or a full-width band (linear), a quarter of the shorter side in radius or half-height.
 */
public class TiltRenderer {
	public static void render(Canvas canvas, Bitmap preview, int width, int height, TiltSettings settings) {
		// The focus radius is a quarter of the shorter side. For 1200×800 that is 200, so the
		// circle is 400 across and the band is 400 tall.
		float x = settings.x * width, y = settings.y * height, radius = Math.min(width, height) / 4f;
		Path focus = new Path();
		// Any mode other than RADIAL draws a band, so callers skip NONE themselves.
		if (settings.mode == TiltSettings.Mode.RADIAL) {
			focus.addCircle(x, y, radius, Path.Direction.CW);
		} else {
			focus.addRect(0, y - radius, width, y + radius, Path.Direction.CW);
		}
		canvas.save();
		// The DIFFERENCE clip draws only outside the focus, leaving the sharp pixels already on
		// the canvas inside it.
		canvas.clipPath(focus, Region.Op.DIFFERENCE);
		// A null source takes the whole preview, stretched to width by height. The filter flag
		// smooths the scaling.
		canvas.drawBitmap(preview, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		canvas.restore();
	}
}
