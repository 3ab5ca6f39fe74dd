package com.bramerel.collage.musically.grid.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds the path of the picture the user picked, from Android's gallery or from the app's own
 * picker, and tells its listener once there is one.
 */
public class ImagePicker {
    private final Activity activity;
    private ImagePickerListener listener;
    public String selectedImagePath;

    public interface ImagePickerListener {
        void onImagePicked();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /** A file Uri gives its path; a content Uri the _data of its media store row. */
    public void onGalleryResult(Intent data) {
        // data and its Uri must not be null.
        Uri uri = data.getData();
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            // The "_data" column holds the file path. A null cursor or an empty result leaves path
            // null.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // With no path, the listener is not told and selectedImagePath keeps its earlier value.
        if (path != null) {
            onImagePicked(path);
        }
    }

    public void onImagePicked(String path) {
        // The path is stored before the listener runs, so the listener can read it. A listener
        // must be set before any pick arrives.
        selectedImagePath = path;
        listener.onImagePicked();
    }
}
