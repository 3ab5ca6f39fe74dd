package com.bramerel.collage.musically.grid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

/**
 * Decodes picture files no larger than a bound on their longer side, keeping their shape.
 */
public class ImageDecoder {
    /**
     * The size the file decodes to with its longer side at most maxSize (a smaller picture keeps
     * its own size), or null when the file does not decode.
     */
    public static Point decodeSize(File file, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // After a bounds-only decode, the sizes stay at zero or below when the file cannot be
        // decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The scale is capped at 1, so a picture is never enlarged. For example, 4000×3000 with
        // maxSize 1500 gives a scale of 0.375 and a size of 1500×1125.
        float scale = Math.min(1f, maxSize / (float) Math.max(options.outWidth, options.outHeight));
        return new Point(Math.round(options.outWidth * scale), Math.round(options.outHeight * scale));
    }

    /**
     * The file's picture at decodeSize's size, sampled down while reading; null when it does not
     * decode.
     */
    public static Bitmap decode(File file, int maxSize) {
        Point size = decodeSize(file, maxSize);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding the size with no bound gives the full width. For 4000/1500 the sample size is
        // 2, so the file is read at 2000×1500 and then scaled down to 1500×1125. A value of 1 or
        // less reads the file at full size.
        options.inSampleSize = decodeSize(file, Integer.MAX_VALUE).x / size.x;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
    }
}
