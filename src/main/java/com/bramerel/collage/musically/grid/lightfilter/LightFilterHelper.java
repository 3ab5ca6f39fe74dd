package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * Light filters: a coloured light screened over the picture, stretched to its size.
 */
public class LightFilterHelper {
	/**
	 * The lights, in list order; they are their own thumbnails.
	 */
	public static final int[] LIGHTS = {R.drawable.fx_light_warm, R.drawable.fx_light_pink};
	final Context context;

	public LightFilterHelper(Context context) {
		this.context = context;
	}

	public void applyFilter(Bitmap bitmap, int index) {
		// The light is decoded fresh on each call. index must be within LIGHTS.
		Bitmap light = BitmapFactory.decodeResource(context.getResources(), LIGHTS[index]);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// SCREEN only lightens: no pixel ends up darker than before.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		// bitmap must be mutable, because a Canvas cannot be made on an immutable bitmap.
		new Canvas(bitmap).drawBitmap(light, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		// The light is recycled only after it has been drawn, and it is not kept between calls.
		light.recycle();
	}
}
