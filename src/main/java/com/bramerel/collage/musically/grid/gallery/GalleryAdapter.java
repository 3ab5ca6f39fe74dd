/*
 * Fills a RecyclerView grid with thumbnails of ImageItems, loading each one through a
 * BitmapWorkerTask behind a shared placeholder bitmap. The adapter keeps the caller's own list
 * object, so removeItem changes the caller's list too, and views only refresh once the caller
 * notifies the adapter. Each view holder forwards taps on the thumbnail, the share button and the
 * delete button to one ItemActionListener. Share and delete also receive the file path of the item
 * at that position.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.util.BitmapWorkerTask;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This may stay null; every click handler checks it first, so taps do nothing until
     * setClickListener is called.
     */
    private ItemActionListener clickListener;
    private final Bitmap placeholderBitmap;
    private List<ImageItem> items;
    private int thumbnailSize;

    /**
     * Callbacks for the three tap targets of a grid cell; position is the adapter position at tap
     * time.
     */
    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position, String path);

        void onShareClick(View view, int position, String path);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The listener gets getAdapterPosition as is, without the range check used
                        // for share and delete.
                        clickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            shareButton = itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int adapterPosition = getAdapterPosition();
                        // Taps are ignored while the holder has no usable position, such as -1 or
                        // an index at or past the list end, so items.get stays in range.
                        if (adapterPosition >= 0 && adapterPosition < items.size()) {
                            ImageItem item = items.get(adapterPosition);
                            clickListener.onShareClick(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
            deleteButton = itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int adapterPosition = getAdapterPosition();
                        if (adapterPosition >= 0 && adapterPosition < items.size()) {
                            ImageItem item = items.get(adapterPosition);
                            clickListener.onDeleteClick(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
        }
    }

    public GalleryAdapter(Context context, List<ImageItem> items) {
        this.items = items;
        this.context = context;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Converts 1500 dp to pixels. At density 2.0 this gives 3000 px.
        thumbnailSize = CollageUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 1500.0f);
    }

    /**
     * A new task starts only when cancelPotentialWork returns true for this id and view. The list
     * position is the id, and the view shows an AsyncDrawable built from the placeholder and tied
     * to the task.
     */
    public void loadThumbnail(long id, ImageView imageView, ImageItem item) {
        if (BitmapWorkerTask.cancelPotentialWork(id, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, item, false, thumbnailSize);
            imageView.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(context.getResources(), placeholderBitmap, task));
            task.startLoading(new Long[]{id});
        }
    }

    public void setClickListener(ItemActionListener listener) {
        clickListener = listener;
    }

    /**
     * This changes only the backing list. The caller must notify the adapter afterwards, as
     * GalleryFragment does with notifyDataSetChanged.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast always holds.
        bindViewHolder((ThumbnailViewHolder) viewHolder, position);
    }

    public void bindViewHolder(ThumbnailViewHolder thumbnailViewHolder, int position) {
        loadThumbnail(position, thumbnailViewHolder.thumbnail, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createThumbnailViewHolder(viewGroup, viewType);
    }

    /**
     * The cell is inflated without being attached, and RecyclerView attaches it. viewType is
     * ignored because there is one kind of cell.
     */
    public ThumbnailViewHolder createThumbnailViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_collection, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
