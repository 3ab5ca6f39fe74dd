package com.bramerel.collage.musically.grid.shapeimage.art;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bramerel.collage.musically.grid.image.ImageDecoder;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectParams;
import com.bramerel.collage.musically.grid.squareartlibrary.FilterFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo editor: shows the picture from selectedImagePath, bounded by MAX_SIZE, lets the effect
 * editor and the sticker picker change it, and saves it into the app's folder of pictures.
 */
public class SquareArtActivity extends AppCompatActivity {
    private static final String FILTER_TAG = "FilterFragment";
    private static final String STICKER_TAG = "StickerGalleryFragment";

    ImageView imageView;
    Bitmap bitmap;
    /** Stickers already drawn onto the picture; the picker counts them against its limit. */
    int stickerCount;
    FilterFragment filterFragment;
    StickerGalleryFragment stickerFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_square_art);
        imageView = findViewById(R.id.square_art_image);
        // The intent must carry selectedImagePath. MAX_SIZE defaults to 1500 when it is missing.
        bitmap = ImageDecoder.decode(new File(getIntent().getStringExtra("selectedImagePath")), getIntent().getIntExtra("MAX_SIZE", 1500));
        if (bitmap == null) {
            Toast.makeText(this, R.string.square_art_no_image, Toast.LENGTH_SHORT).show();
            finish();
            // The return stops the rest of onCreate from running with no picture.
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    class EffectListener implements FilterFragment.EffectCallback {
        public void onCancel() {
            close(filterFragment);
        }

        // The editor draws its next render into the same bitmap, so the picture keeps a copy.
        public void onApply(Bitmap rendered, EffectParams params) {
            bitmap = rendered.copy(Bitmap.Config.ARGB_8888, true);
            imageView.setImageBitmap(bitmap);
            close(filterFragment);
        }
    }

    /**
     * Draws the stickers into a copy of the picture, each in its own cell of a 4 by 3 grid, which
     * holds the picker's limit of 12.
     */
    class StickerListener implements StickerGalleryFragment.StickerSelectionListener {
        public void onStickersSelected(StickerItem[] selectedItems) {
            // Stickers are drawn onto a mutable copy, so the bitmap the editor was given earlier
            // is not changed.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            // Cells are a quarter of the width and a third of the height, and stickers are square.
            // For example, 1200×1500 gives 300×500 cells with 300 px stickers, centred 100 px
            // down.
            int w = bitmap.getWidth() / 4, h = bitmap.getHeight() / 3, side = Math.min(w, h);
            for (StickerItem item : selectedItems) {
                Drawable sticker = getResources().getDrawable(item.resourceId);
                // stickerCount carries over between calls, so later stickers continue in the next
                // free cell, row by row.
                int x = stickerCount % 4 * w + (w - side) / 2, y = stickerCount / 4 * h + (h - side) / 2;
                sticker.setBounds(x, y, x + side, y + side);
                sticker.draw(canvas);
                stickerCount++;
            }
            imageView.setImageBitmap(bitmap);
            close(stickerFragment);
        }

        public void onSelectionCleared() {
            // Sets the picker's count back to the stickers already drawn.
            stickerFragment.setBaseSelectedCount(stickerCount);
        }
    }

    /**
     * Adds the fragment under its tag the first time and shows it again later; the transaction
     * runs at once, so the fragment's view exists on return.
     */
    void open(Fragment fragment, int containerId, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
        } else {
            // The fragment is found by tag but the given instance is shown, so callers must pass
            // the same instance they first added.
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
        // Runs the transaction now, so callers can use the fragment's view straight after open, as
        // updatePreview does.
        getSupportFragmentManager().executePendingTransactions();
    }

    void close(Fragment fragment) {
        // Hiding keeps the fragment and its state, so open can show it again.
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    void save() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.directory));
        // If the folder cannot be made, opening the file fails below and the failure toast is
        // shown.
        dir.mkdirs();
        // The file is named by the current time in milliseconds.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.square_art_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        // Adds a media store row so the picture appears in the device's gallery. date_modified is
        // in seconds, hence the division by 1000.
        values.put("_data", file.getPath());
        values.put("mime_type", "image/jpeg");
        values.put("date_modified", file.lastModified() / 1000);
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, getString(R.string.square_art_saved, file.getPath()), Toast.LENGTH_LONG).show();
        // Set after each successful save. The activity stays open.
        setResult(RESULT_OK);
    }

    /**
     * Reached by android:onClick of this layout and of the effect editor's layouts; clicks that
     * are not this activity's own go to FilterFragment.
     */
    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.square_art_effects) {
            if (filterFragment == null) {
                filterFragment = new FilterFragment();
                filterFragment.setApplyCallback(new EffectListener());
            }
            open(filterFragment, R.id.square_art_filter_container, FILTER_TAG);
            // Called after open, because the fragment's view must exist first.
            filterFragment.updatePreview(bitmap, null);
        } else if (id == R.id.square_art_stickers) {
            if (stickerFragment == null) {
                stickerFragment = new StickerGalleryFragment();
                stickerFragment.setSelectionListener(new StickerListener());
            }
            open(stickerFragment, R.id.square_art_sticker_container, STICKER_TAG);
            stickerFragment.setBaseSelectedCount(stickerCount);
        } else if (id == R.id.square_art_save) {
            save();
        } else {
            // Other ids come only from the effect editor's layouts, which exist once
            // filterFragment has been made.
            filterFragment.myClickHandler(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (filterFragment != null && filterFragment.isVisible()) {
            // Back goes to the open effect editor first. If it does not handle back itself, the
            // editor is closed.
            if (!filterFragment.handleBack()) {
                close(filterFragment);
            }
            return;
        }
        if (stickerFragment != null && stickerFragment.isVisible()) {
            close(stickerFragment);
            return;
        }
        super.onBackPressed();
    }
}
