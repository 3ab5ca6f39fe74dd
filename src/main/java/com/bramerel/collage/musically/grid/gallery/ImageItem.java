/*
 * A plain value holder: the constructors only store their arguments without keeping the context,
 * and writeToParcel and CREATOR move the same six fields in one fixed order. It has no equals, so
 * lists compare items by instance.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gallery entry: a picture (id, orientation, path), or an album's summary (name, picture
 * count and cover picture). Parcelable, so lists of it travel in fragment arguments.
 */
public class ImageItem implements Parcelable {
    String name;
    int imageCount;
    boolean isAlbum;
    long imageId;
    int orientation;
    String path;

    public ImageItem(Context context, String name, int imageCount, boolean isAlbum, long imageId, int orientation) {
        // Items built through this constructor have a null path.
        this(context, name, imageCount, isAlbum, imageId, orientation, null);
    }

    public ImageItem(Context context, String name, int imageCount, boolean isAlbum, long imageId, int orientation, String path) {
        this.name = name;
        this.imageCount = imageCount;
        this.isAlbum = isAlbum;
        this.imageId = imageId;
        this.orientation = orientation;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(imageCount);
        // The boolean travels as an int, 1 for true, and reading it back checks for exactly 1.
        dest.writeInt(isAlbum ? 1 : 0);
        dest.writeLong(imageId);
        dest.writeInt(orientation);
        dest.writeString(path);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            // Fields are read in the order writeToParcel wrote them, so changing one order without
            // the other shifts every later field.
            return new ImageItem(null, in.readString(), in.readInt(), in.readInt() == 1, in.readLong(), in.readInt(), in.readString());
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
