/*
 * Reads every picture row from the media store into images when the view is built, and PickAdapter
 * shows them in a three-column grid. Taps go through toggle, which keeps picked in tap order under
 * limit() and refreshes the cell and the counter. OK runs makeCollage, which draws the picks into
 * a cache file and passes its path to the host's imagePicker, so the host must be
 * MainCollageActivity.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.collage.musically.grid.collage.CollageUtils;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;
import com.bramerel.collage.musically.grid.util.BitmapWorkerTask;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: the device's pictures, newest first, as a grid. A tap picks or unpicks one, up
 * to the limit; OK lays the picks out as one picture, in a grid (each cut to a circle in shape
 * mode), and hands its path to the host's ImagePicker, which opens the editor on it.
 */
public class GalleryFragment2 extends Fragment {
    public static final int MAX_SELECTION = 9;
    /** The side of the picture that OK makes, in pixels. */
    private static final int COLLAGE_SIZE = 1200;
    /**
     * This colour frames a picked thumbnail, because each cell's padding leaves its background
     * colour visible.
     */
    private static final int PICKED_COLOR = 0xFF00C853;
    final List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Holds the same ImageItem instances as images, in tap order, and since ImageItem has no
     * equals, remove and contains match by instance.
     */
    final List<ImageItem> picked = new ArrayList<ImageItem>();
    int maxSelection = MAX_SELECTION;
    boolean collageMode;
    boolean singleMode;
    boolean shapeMode;
    private int thumbnailSize;
    private int spacing;
    private TextView countText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery2, container, false);
        // The column order fixes the indexes read below (0 is the id, 1 the orientation, 2 the
        // path), with the most recently changed picture first.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "orientation", "_data"}, null, null, "date_modified DESC");
        while (cursor != null && cursor.moveToNext()) {
            images.add(new ImageItem(getActivity(), "", 0, false, cursor.getLong(0), cursor.getInt(1), cursor.getString(2)));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Both sizes become whole pixels, so on a display of density 2, 120 dp gives cells 240 px
        // tall and 4 dp gives 8 px of spacing.
        thumbnailSize = CollageUtils.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 120);
        spacing = CollageUtils.applyDimension(getActivity(), TypedValue.COMPLEX_UNIT_DIP, 4);
        RecyclerView grid = v.findViewById(R.id.rcv_gallery2);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        grid.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        grid.setAdapter(new PickAdapter());
        countText = v.findViewById(R.id.txt_gallery2_count);
        showCount();
        v.findViewById(R.id.btn_gallery2_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeCollage();
            }
        });
        return v;
    }

    public void setCollageMode(boolean collageMode) {
        this.collageMode = collageMode;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setShapeMode(boolean shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    private int limit() {
        return singleMode ? 1 : maxSelection;
    }

    private void showCount() {
        countText.setText(String.format(getString(R.string.gallery2_selected), picked.size(), limit()));
    }

    /** A pick at the limit is refused; an unpick always goes through. */
    void toggle(View cell, ImageItem item) {
        // When remove returns true the item was already picked, so this tap unpicks it; otherwise
        // it is added only while below the limit. With a limit of 9 and 9 picked, a tenth tap adds
        // nothing, but the cell is still re-marked.
        if (!picked.remove(item) && picked.size() < limit()) {
            picked.add(item);
        }
        mark(cell, item);
        showCount();
    }

    private void mark(View cell, ImageItem item) {
        cell.setBackgroundColor(picked.contains(item) ? PICKED_COLOR : Color.TRANSPARENT);
    }

    /**
     * Lays the picks out in a square-ish grid, in the order picked, each cropped to a square cell;
     * with no picks it does nothing.
     */
    void makeCollage() {
        int n = picked.size();
        if (n == 0) {
            return;
        }
        // Columns are the square root of the count rounded up, and rows are the count over columns
        // rounded up: 5 picks give 3 columns of 400 px and 2 rows, a 1200 by 800 picture, while 7
        // picks give 3 rows and 1200 by 1200.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int cell = COLLAGE_SIZE / cols;
        Bitmap collage = Bitmap.createBitmap(cols * cell, (n + cols - 1) / cols * cell, Bitmap.Config.ARGB_8888);
        // White stays in cells whose picture does not decode, in the last row's unused cells and,
        // in shape mode, outside each circle.
        collage.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(collage);
        for (int p = 0; p < n; p++) {
            Bitmap b = BitmapWorkerTask.decode(picked.get(p), cell);
            if (b == null) {
                continue;
            }
            // The source rect is the bitmap's centred square, scaled into the whole cell: a 400 by
            // 300 bitmap gives side 300 and source (50, 0, 350, 300).
            int side = Math.min(b.getWidth(), b.getHeight());
            // Cells fill row by row, so with 3 columns the fifth pick (p = 4) lands at left 400,
            // top 400.
            int left = p % cols * cell;
            int top = p / cols * cell;
            // save and restore confine each circle clip to its own cell, because without them
            // later clips would intersect earlier ones and hide the rest.
            canvas.save();
            if (shapeMode) {
                Path circle = new Path();
                circle.addCircle(left + cell / 2f, top + cell / 2f, cell / 2f, Path.Direction.CW);
                canvas.clipPath(circle);
            }
            canvas.drawBitmap(b, new Rect((b.getWidth() - side) / 2, (b.getHeight() - side) / 2, (b.getWidth() + side) / 2,
                    (b.getHeight() + side) / 2), new Rect(left, top, left + cell, top + cell), null);
            canvas.restore();
        }
        // The file name is fixed, so each OK overwrites the previous collage in the cache
        // directory.
        File file = new File(getActivity().getCacheDir(), "collage.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            collage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        ((MainCollageActivity) getActivity()).imagePicker.onImagePicked(file.getPath());
    }

    /**
     * CollageUtils.onEditorLaunch calls this when the editor opens, and commitAllowingStateLoss
     * lets the removal happen even after state is saved.
     */
    public void handleBack() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** One square thumbnail a picture, loaded as the saved-pictures grid loads its own. */
    class PickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Padding with setCropToPadding keeps the picture inside the padding, leaving a
            // spacing-wide border where mark's background colour shows.
            view.setPadding(spacing, spacing, spacing, spacing);
            view.setCropToPadding(true);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
            };
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cell) {
                    // The position is read at click time, not at bind time, because the holder is
                    // rebound to other items as the grid scrolls.
                    toggle(cell, images.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            // Marking on every bind resets any background a recycled cell still carries from its
            // previous item.
            mark(view, images.get(position));
            // A new load starts only when cancelPotentialWork returns true, and the AsyncDrawable
            // set first ties the view to its task, with the position passed to both calls.
            if (BitmapWorkerTask.cancelPotentialWork(position, view)) {
                BitmapWorkerTask task = new BitmapWorkerTask(getActivity(), view, images.get(position), false, thumbnailSize);
                view.setImageDrawable(new BitmapWorkerTask.AsyncDrawable(getResources(), null, task));
                task.startLoading(new Long[]{Long.valueOf(position)});
            }
        }
    }
}
