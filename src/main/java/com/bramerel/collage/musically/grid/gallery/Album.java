package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/** One media store bucket: its pictures' ids, orientations and paths, in query order. */
public class Album {
    int bucketId;
    String name;
    long coverImageId;
    /**
     * These lists move together: the same index in imageIds, orientations and paths is one
     * picture.
     */
    List<Long> imageIds = new ArrayList<Long>();
    List<Integer> orientations = new ArrayList<Integer>();
    List<String> paths = new ArrayList<String>();
    List<ImageItem> images;
}
