/*
 * Shows, in a two-column grid, the MediaStore images whose path contains the directory string
 * resource. The user can open an image fullscreen, share it or delete it, and a banner ad appears
 * unless the user is ad-free. Each onResume saves the scroll state, rebuilds the album data with
 * loadAlbums, installs a fresh GalleryAdapter over the first album's list and posts a scroll
 * restore. The adapter and openFullscreen share that same list object, so a deletion affects both.
 * Back presses close an open fullscreen image first and otherwise go to the BackHandledListener.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.collage.musically.grid.collage.CollageFactory;
import com.bramerel.collage.musically.grid.util.AdUtils;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends Fragment {
    private static final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * Set in onAttach; loadAlbums uses it for its ContentResolver and to build ImageItems.
     */
    Activity activity;
    GalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Written in onResume and read by ScrollRestoreRunnable.
     */
    Parcelable scrollState;
    /**
     * After loadAlbums this holds one entry per MediaStore bucket, ordered by each bucket's newest
     * image, and then one summary entry that describes each bucket.
     */
    List<Album> albums;
    private RecyclerView recyclerView;
    private AlertDialog deleteDialog;
    private AdView adView;
    /**
     * Built once in onCreateView with the message and a no-op cancel button; onDeleteClick sets a
     * new positive button for each request.
     */
    private AlertDialog.Builder deleteDialogBuilder;
    View backButton;
    View.OnClickListener backClickListener = new BackButtonListener();
    /**
     * Notified when a back press is not used to close the fullscreen view; it may be null.
     */
    BackHandledListener backHandledListener;

    public interface BackHandledListener {
        void onBackHandled();
    }

    class GalleryItemActionHandler implements GalleryAdapter.ItemActionListener {
        GalleryItemActionHandler() {
        }

        @Override
        public void onItemClick(View v, int position) {
            openFullscreen(position);
        }

        @Override
        public void onDeleteClick(View v, int position, final String path) {
            // This positive button replaces any earlier one on the shared builder, and its handler
            // keeps this call's path and position.
            deleteDialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File fileToDelete = new File(path);
                    // If the file no longer exists, the list is left untouched and the grid keeps
                    // showing its entry.
                    if (fileToDelete.exists()) {
                        deleteMediaFile(getActivity().getContentResolver(), fileToDelete);
                        adapter.removeItem(position);
                        // removeItem does not notify, so the whole grid is rebound here.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            deleteDialog = deleteDialogBuilder.create();
            deleteDialog.show();
        }

        @Override
        public void onShareClick(View v, int position, String path) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the share chooser start from a non-activity context.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                // With a null path no chooser starts. Any exception while building or starting the
                // intent ends in a toast.
                if (path != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    class BackButtonListener implements View.OnClickListener {
        BackButtonListener() {
        }

        @Override
        public void onClick(View v) {
            // Reacts only to the header back button, even if this listener is set on other views.
            if (v.getId() == R.id.gallery_header_back_button) {
                handleBack();
            }
        }
    }

    class ScrollRestoreRunnable implements Runnable {
        ScrollRestoreRunnable() {
        }

        @Override
        public void run() {
            // Scroll state is only restored when it was captured in onResume(); otherwise the grid
            // keeps its default top position.
            if (scrollState != null) {
                layoutManager.onRestoreInstanceState(scrollState);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collection, container, false);
        deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setMessage(R.string.collage_lib_delete_message);
        deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        backButton = v.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);
        recyclerView = v.findViewById(R.id.rcv_collection);
        // Two columns; the spacing decoration below gets the same count and 10 dp in pixels.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adView = v.findViewById(R.id.adv_collection_fragment);
        if (AdUtils.isAdFree(getActivity())) {
            // An ad-free user gets no space reserved for the banner.
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    /**
     * Rounds the density-scaled value; for example, 10 dp at density 3.0 gives 30 px.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private boolean loadAlbums() {
        int i = 0;
        albums = new ArrayList();
        List<Integer> bucketIdArray = new ArrayList();
        Album album;
        // Returns rows whose _data path contains the directory string, newest first by
        // date_modified, so the first row of each bucket is its newest image. A null cursor is
        // handled below.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_display_name", "bucket_id", "_id", "orientation", "_data"},
                "_data like ? ", new String[]{"%" + getString(R.string.directory) + "%"}, "date_modified DESC");
        int nameIndex;
        if (cursor != null && cursor.moveToFirst()) {
            nameIndex = cursor.getColumnIndex("bucket_display_name");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");
            int imageIdIndex = cursor.getColumnIndex("_id");
            int orientationIndex = cursor.getColumnIndex("orientation");
            int pathIndex = cursor.getColumnIndex("_data");
            do {
                album = new Album();
                album.bucketId = cursor.getInt(bucketIdIndex);
                // bucketIdArray holds bucket ids in the same order as albums, so indexOf finds the
                // album to extend. For example, rows with bucket ids 7, 3, 7 give album 7 with two
                // images and album 3 with one.
                if (bucketIdArray.contains(album.bucketId)) {
                    album = albums.get(bucketIdArray.indexOf(album.bucketId));
                    album.imageIds.add(cursor.getLong(imageIdIndex));
                    album.orientations.add(cursor.getInt(orientationIndex));
                    album.paths.add(cursor.getString(pathIndex));
                } else {
                    String bucketName = cursor.getString(nameIndex);
                    bucketIdArray.add(album.bucketId);
                    album.name = bucketName;
                    // The first row seen for a bucket is its newest image, and it becomes the
                    // cover.
                    album.coverImageId = cursor.getLong(imageIdIndex);
                    album.imageIds.add(album.coverImageId);
                    albums.add(album);
                    album.orientations.add(cursor.getInt(orientationIndex));
                    album.paths.add(cursor.getString(pathIndex));
                }
            } while (cursor.moveToNext());
            List<ImageItem> summaryItems = new ArrayList();
            for (i = 0; i < albums.size(); i++) {
                // Adds one summary item per album with its name, image count, cover id and the
                // cover's orientation. orientations.get(0) always exists because each album starts
                // from a row.
                summaryItems.add(new ImageItem(activity, albums.get(i).name, albums.get(i).imageIds.size(), true, albums.get(i).coverImageId, albums.get(i).orientations.get(0)));
            }
            // The summary album goes last, so the loop below fills image lists for every album
            // except it. With buckets 7 and 3, index 2 holds two summary items.
            albums.add(new Album());
            albums.get(albums.size() - 1).images = summaryItems;
            for (i = 0; i < albums.size() - 1; i++) {
                albums.get(i).images = loadImagesForAlbum(i);
            }
        } else {
            // With no cursor or no rows, albums is still empty here, so this only adds one summary
            // album with an empty image list.
            List<ImageItem> summaryItems = new ArrayList();
            for (i = 0; i < albums.size(); i++) {
                summaryItems.add(new ImageItem(activity, albums.get(i).name, albums.get(i).imageIds.size(), true, albums.get(i).coverImageId, albums.get(i).orientations.get(0)));
            }
            albums.add(new Album());
            albums.get(albums.size() - 1).images = summaryItems;
            for (i = 0; i < albums.size() - 1; i++) {
                albums.get(i).images = loadImagesForAlbum(i);
            }
        }
        // Closed only after all rows are copied; the method always returns true.
        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    private void setupAdapter() {
        // After loadAlbums this list is never empty. Index 0 is the empty summary album when there
        // are no images, and otherwise the first bucket, whose list the adapter then shares.
        if (albums.size() <= 0) {
            adapter = new GalleryAdapter(getActivity(), new ArrayList());
        } else {
            adapter = new GalleryAdapter(getActivity(), albums.get(0).images);
        }
        adapter.setClickListener(new GalleryItemActionHandler());
        recyclerView.setAdapter(adapter);
    }

    private List<ImageItem> loadImagesForAlbum(int position) {
        ImageItem image;
        List<ImageItem> images = new ArrayList();
        Album album = albums.get(position);
        List<Long> ids = album.imageIds;
        List<Integer> orientations = album.orientations;
        List<String> paths = album.paths;
        for (int i = 0; i < ids.size(); i++) {
            // Per-image items carry no name or count. ids, orientations and paths are parallel
            // lists filled row by row in loadAlbums.
            image = new ImageItem(activity, "", 0, false, ids.get(i), orientations.get(i), paths.get(i));
            images.add(image);
        }
        return images;
    }

    private void openFullscreen(int position) {
        // Reads the same list the adapter shows, so the tapped grid position indexes the same
        // item. The cast relies on that list being one of the ArrayLists created in loadAlbums or
        // loadImagesForAlbum.
        CollageFactory.showFullscreen(getActivity(), R.id.fml_collection_fullscreen, (ArrayList) albums.get(0).images, position);
    }

    /**
     * Removes the MediaStore Files entry whose _data matches the file. It uses the canonical path
     * first, or the absolute path if resolving fails. If nothing matched and the two paths differ,
     * the absolute path is tried too.
     */
    private void deleteMediaFile(ContentResolver resolver, File targetFile) {
        String filePath;
        String dataPath = null;
        try {
            dataPath = targetFile.getCanonicalPath();
            filePath = dataPath;
        } catch (IOException e) {
            dataPath = targetFile.getAbsolutePath();
            filePath = dataPath;
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int count = resolver.delete(uri, "_data=?", new String[]{filePath});
        if (count == 0) {
            String absPath = targetFile.getAbsolutePath();
            if (!absPath.equals(filePath)) {
                resolver.delete(uri, "_data=?", new String[]{absPath});
            }
        }
    }

    public void setCallback(BackHandledListener listener) {
        backHandledListener = listener;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    public boolean handleBack() {
        FullscreenFragment fullscreen = CollageFactory.findFullscreenFragment(getActivity());
        // A fullscreen fragment that exists but is not visible counts as closed, so the press goes
        // to the listener.
        if (fullscreen == null || !fullscreen.isVisible()) {
            if (backHandledListener != null) {
                backHandledListener.onBackHandled();
            }
        } else {
            fullscreen.closeFragment();
        }
        // Always true, so callers treat every back press as handled, even when no listener is set.
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad view's children are removed and the view destroyed before super.onDestroy.
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the grid has no items, so this is -1 and no restore is posted below.
        int itemPosition = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                // Captured before the adapter is replaced below; if this throws, scrollState keeps
                // its previous value.
                scrollState = layoutManager.onSaveInstanceState();
            } catch (Exception e) {
            }
        }
        loadAlbums();
        setupAdapter();
        if (albums != null && itemPosition > 0 && recyclerView != null) {
            // Posted so the restore runs after the new adapter is in place, for example when
            // returning to a grid scrolled past its first row.
            recyclerView.post(new ScrollRestoreRunnable());
        }
        adapter.notifyDataSetChanged();
    }
}
