/*
 * Supplies grid cells for one StickerItem array at a time, decoding each sticker's drawable off
 * the main thread and showing a mark on cells whose selectedCount is above 0. Each cell's
 * ImageView first gets an AsyncDrawable placeholder that holds a weak reference to its
 * ImageLoadTask. When the grid recycles a cell, cancelPreviousLoad can find and cancel the old
 * load, and onPostExecute draws a bitmap only if the view still points to the same task.
 * setStickers swaps the array without notifying, so callers follow it with notifyDataSetChanged.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import android.os.AsyncTask;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

	StickerItem[] stickers;
	/**
	 * Reused across getView calls; it holds only the cell currently being bound.
	 */
	ViewHolder viewHolder;
	
	LayoutInflater inflater;
	/**
	 * One options object shared by every ImageLoadTask.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	GridView gridView;

	Bitmap placeholderBitmap;
	Context context;

	public StickerGridAdapter(Context context, StickerItem[] stickers, GridView view) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gridView = view;

		// Decoded once here and shared by every AsyncDrawable as the image shown while a load
		// runs.
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
		this.context = context;

		// Load sticker images at half the resolution.
		decodeOptions.inSampleSize = 2;

		this.stickers = stickers;
	}

	public void setStickers(StickerItem[] stickers) {
		this.stickers = stickers;
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		return getSticker(position);
	}

	public StickerItem getSticker(int position) {
		return stickers[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id and as the load id passed to loadImage.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sticker_grid, null);

			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.imageView);
			viewHolder.selectedMark = convertView.findViewById(R.id.image_view_item_selected);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		

		// Only stickers not flagged as loaded get a decode, keyed by their position.
		if( !stickers[position].loaded )
			loadImage(position, viewHolder.imageView, stickers[position].resourceId);

		// The mark is set both ways because a recycled cell keeps the previous sticker's
		// visibility.
		if (stickers[position].selectedCount > 0) {
			if (viewHolder.selectedMark.getVisibility() == View.INVISIBLE)
				viewHolder.selectedMark.setVisibility(View.VISIBLE);
		} else if (viewHolder.selectedMark.getVisibility() == View.VISIBLE)
			viewHolder.selectedMark.setVisibility(View.INVISIBLE);

		return convertView;
	}

	public void loadImage(long id, ImageView imageView, int resId) {
		// The placeholder goes in before execute, so later calls can find this task through the
		// view.
		if (cancelPreviousLoad(id, imageView)) {
			ImageLoadTask task = new ImageLoadTask(imageView, context.getResources(), resId);

			imageView.setImageDrawable(new AsyncDrawable(context.getResources(), placeholderBitmap, task));
			task.execute(id);
		}
	}

	/**
	 * Returns false only when the view's task is already loading the same id; for example, a
	 * recycled view whose task has id 4 and is asked for id 7 cancels that task and returns true.
	 */
	public static boolean cancelPreviousLoad(long data, ImageView imageView) {
		final ImageLoadTask bitmapWorkerTask = getLoadTask(imageView);

		if (bitmapWorkerTask != null) {
			final long bitmapData = bitmapWorkerTask.loadedId;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == 0 || bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private static ImageLoadTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	class ImageLoadTask extends AsyncTask<Long, Void, Bitmap> {

		/**
		 * Written on the background thread when doInBackground starts; cancelPreviousLoad reads
		 * it.
		 */
		private long loadedId = 0;
		private Resources resources;
		private int resourceId;
		private final WeakReference<ImageView> imageRef;

		public ImageLoadTask(ImageView imageView, Resources resources, Integer resourceId) {
			// Weak references let a recycled or destroyed view be collected while the decode is
			// still running.
			imageRef = new WeakReference<ImageView>(imageView);
			this.resourceId = resourceId;
			this.resources = resources;
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			loadedId = params[0];

			return BitmapFactory.decodeResource(resources, resourceId, decodeOptions);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's bitmap is discarded rather than drawn.
			if (isCancelled())
				bitmap = null;

			if (imageRef != null && bitmap != null) {
				final ImageView imageView = imageRef.get();
				final ImageLoadTask task = StickerGridAdapter.getLoadTask(imageView);

				// Draws only if the view's current AsyncDrawable still refers to this task; a view
				// rebound to another position has a newer task.
				if (this == task && imageView != null)
					imageView.setImageBitmap(bitmap);
			}
		}
	}

	static class AsyncDrawable extends BitmapDrawable {

		/**
		 * Weak, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<ImageLoadTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask task) {
			super(res, bitmap);
			taskRef = new WeakReference<ImageLoadTask>(task);
		}

		public ImageLoadTask getTask() {
			return taskRef.get();
		}
	}
	
	static class ViewHolder {
		ImageView imageView;
		ImageView selectedMark;
	}
}
