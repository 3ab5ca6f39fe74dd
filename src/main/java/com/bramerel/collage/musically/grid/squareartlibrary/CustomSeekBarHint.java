package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The slider page's SeekBar; the value hint is placed over its thumb.
 */
public class CustomSeekBarHint extends SeekBar {
	public CustomSeekBarHint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Exposes the thumb drawable so the value hint can be placed over it.
	 */
	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
