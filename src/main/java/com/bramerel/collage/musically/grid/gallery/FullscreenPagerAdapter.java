/*
 * Supplies ViewPager pages. Each page inflates a fullscreen layout and loads one ImageItem into it
 * through a BitmapWorkerTask, with a placeholder bitmap that is decoded once in the constructor.
 * The pager tracks the page views themselves as its objects, so instantiateItem returns the
 * inflated view and destroyItem removes it.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.util.BitmapWorkerTask;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.ArrayList;

public class FullscreenPagerAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<ImageItem> items;
    private Bitmap placeholderBitmap;
    private int thumbnailSize;

    /**
     * A load starts only when cancelPotentialWork returns true. The page position serves as the
     * id, and the ImageView receives an AsyncDrawable tied to the task. The fourth task argument
     * is true here, where GalleryAdapter passes false.
     */
    private void loadFullscreenImage(long id, ImageView imageView, ImageItem item) {
        if (BitmapWorkerTask.cancelPotentialWork(id, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, item, true, thumbnailSize);
            imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(context.getResources(), placeholderBitmap, task));
            task.startLoading(new Long[]{id});
        }
    }

    public FullscreenPagerAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // 1500 dp converted to pixels and handed to every task.
        thumbnailSize = CollageUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, and the cast requires the root of the page layout to
        // be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_fullscreen, container, false);
        // A position at or past the list end yields a view that is neither loaded nor added to the
        // container.
        if (position < items.size()) {
            loadFullscreenImage(position, itemView.findViewById(R.id.imv_fullscreen_content), items.get(position));
            container.addView(itemView);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
