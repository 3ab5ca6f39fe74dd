/*
 * Shows a list of images as a swipeable fullscreen pager. newInstance stores the list and a start
 * index in the fragment arguments. onCreateView reads them back to build a FullscreenPagerAdapter
 * and open that page. The back button removes the fragment from its activity.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

import java.util.ArrayList;

public class FullscreenFragment extends Fragment {
    /**
     * ImageItem must be Parcelable for putParcelableArrayList, and these keys must match the ones
     * read in onCreateView.
     */
    public static FullscreenFragment newInstance(ArrayList<ImageItem> data, int position) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("data", data);
        arguments.putInt("position", position);
        FullscreenFragment fragment = new FullscreenFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        ViewPager fullScreenPager = v.findViewById(R.id.vpg_fullscreen_img);
        v.findViewById(R.id.imb_fullscreen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        Bundle arguments = getArguments();
        // Without arguments the pager gets no adapter and stays empty.
        if (arguments != null) {
            int position = arguments.getInt("position");
            ArrayList<ImageItem> items = arguments.getParcelableArrayList("data");
            fullScreenPager.setAdapter(new FullscreenPagerAdapter(getActivity(), items));
            // This is set after the adapter so the index refers to its pages; for example,
            // position 3 opens the fourth image.
            fullScreenPager.setCurrentItem(position);
        }
        return v;
    }

    public void closeFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state. getActivity must be non-null here, so the fragment has to be attached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
