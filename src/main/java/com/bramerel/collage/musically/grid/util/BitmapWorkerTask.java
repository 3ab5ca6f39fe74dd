package com.bramerel.collage.musically.grid.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.ImageItem;

import java.lang.ref.WeakReference;

/**
 * Decodes an ImageItem's file off the UI thread, sampled down so that neither side exceeds the
 * size bound and turned by the item's orientation, and sets it on the view only while the view's
 * AsyncDrawable still points to this task.
 */
public class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
    /**
     * 0 means the background work has not begun. cancelPotentialWork therefore always cancels a
     * task still at 0.
     */
    private long loadedId = 0;
    /**
     * Weak, so a pending decode does not keep a detached view alive.
     */
    private final WeakReference<ImageView> imageRef;
    private final ImageItem item;
    private final int maxSize;

    // The grid and the fullscreen pager decode alike; the fullscreen flag changes nothing here.
    public BitmapWorkerTask(Context context, ImageView imageView, ImageItem item, boolean fullscreen, int maxSize) {
        imageRef = new WeakReference<ImageView>(imageView);
        this.item = item;
        this.maxSize = maxSize;
    }

    public void startLoading(Long[] ids) {
        execute(ids);
    }

    /**
     * Returns false only when the view's running task is already loading this id. A different or
     * unstarted id cancels the old task and returns true.
     */
    public static boolean cancelPotentialWork(long id, ImageView imageView) {
        BitmapWorkerTask task = getTask(imageView);
        if (task != null) {
            if (task.loadedId == 0 || task.loadedId != id) {
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapWorkerTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    @Override
    protected Bitmap doInBackground(Long... params) {
        loadedId = params[0];
        return decode(item, maxSize);
    }

    /** The item's picture, sampled down to within maxSize on both sides and turned upright. */
    public static Bitmap decode(ImageItem item, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: this fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(item.getPath(), options);
        options.inSampleSize = 1;
        // Doubles until both sides fit. For example, 3100x40 with maxSize 1000 gives 1550, then
        // 775, so the sample size is 4.
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        // Null when the file cannot be decoded. Orientation 0 needs no rotated copy.
        if (bitmap == null || item.getOrientation() == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Orientation is in degrees. At 90, width and height swap, so 40x20 becomes 20x40.
        matrix.postRotate(item.getOrientation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task or a failed decode leaves the placeholder in place.
        if (isCancelled() || bitmap == null) {
            return;
        }
        ImageView imageView = imageRef.get();
        // The view may have been rebound to another item. Only the task its placeholder names may
        // set the picture.
        if (imageView != null && getTask(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Placeholder drawable that keeps a weak link to its load task, so a view can find and cancel
     * the load for its old position.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getTask() {
            return taskRef.get();
        }
    }
}
