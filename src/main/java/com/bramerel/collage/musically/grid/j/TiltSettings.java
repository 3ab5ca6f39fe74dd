package com.bramerel.collage.musically.grid.j;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tilt shift: the mode, and the centre of the sharp focus as shares of the picture's width and
 * height.
 */
public class TiltSettings implements Parcelable {
	public enum Mode {
		NONE, RADIAL, LINEAR
	}

	public Mode mode = Mode.NONE;
	/**
	 * 0.5 puts the focus in the centre.
	 */
	public float x = 0.5f, y = 0.5f;

	public TiltSettings() {
	}

	/**
	 * A copy to edit; none gives the defaults.
	 */
	public TiltSettings(TiltSettings settings) {
		if (settings != null) {
			mode = settings.mode;
			x = settings.x;
			y = settings.y;
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The mode is written as its ordinal, so reordering the enum changes what parcelled values
		// read back as.
		out.writeInt(mode.ordinal());
		out.writeFloat(x);
		out.writeFloat(y);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TiltSettings> CREATOR = new Creator<TiltSettings>() {
		@Override
		public TiltSettings createFromParcel(Parcel in) {
			TiltSettings settings = new TiltSettings();
			// The reads must follow the order of writeToParcel. An ordinal outside the enum
			// throws.
			settings.mode = Mode.values()[in.readInt()];
			settings.x = in.readFloat();
			settings.y = in.readFloat();
			return settings;
		}

		@Override
		public TiltSettings[] newArray(int size) {
			return new TiltSettings[size];
		}
	};
}
