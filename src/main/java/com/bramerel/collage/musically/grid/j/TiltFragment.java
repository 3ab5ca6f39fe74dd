/*
 * Holds two bitmaps and a private TiltSettings copy, and each mode click or touch changes that
 * copy before showFocus redraws a fresh copy of workingBitmap through TiltRenderer. setBitmaps
 * must be called before the view is built, since onCreateView already calls showFocus, and
 * setListener must be called before OK or Cancel is tapped. OK passes the fragment's own settings
 * object to onApply.
 */
package com.bramerel.collage.musically.grid.j;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import drunk_face.flower_crown.face_app.lorem_ipsum.photo_booth.faceapp.R;

/**
 * The tilt-shift page: a mode button picks the focus shape, a touch on the picture moves the focus,
 * and OK or Cancel end it through the TiltListener. It edits its own copy of the settings.
 */
public class TiltFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	public Bitmap workingBitmap, previewBitmap;
	TiltSettings settings = new TiltSettings();
	TiltListener listener;
	ImageView imageView;

	public interface TiltListener {
		void onCancel();

		void onApply(TiltSettings settings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tilt, container, false);
		imageView = view.findViewById(R.id.tilt_image);
		imageView.setOnTouchListener(this);
		for (int id : new int[] {R.id.tilt_radial, R.id.tilt_linear, R.id.tilt_cancel, R.id.tilt_ok}) {
			view.findViewById(id).setOnClickListener(this);
		}
		showFocus();
		return view;
	}

	public void setBitmaps(Bitmap workingBitmap, Bitmap previewBitmap) {
		this.workingBitmap = workingBitmap;
		this.previewBitmap = previewBitmap;
	}

	public void setSettings(TiltSettings settings) {
		this.settings = new TiltSettings(settings);
	}

	public void setListener(TiltListener listener) {
		this.listener = listener;
	}

	public boolean isShowing() {
		return isVisible();
	}

	public void commit() {
		listener.onApply(settings);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tilt_ok) {
			commit();
		} else if (v.getId() == R.id.tilt_cancel) {
			listener.onCancel();
		} else {
			// Any click other than OK or Cancel picks a mode: the radial button gives RADIAL and
			// anything else gives LINEAR.
			settings.mode = v.getId() == R.id.tilt_radial ? TiltSettings.Mode.RADIAL : TiltSettings.Mode.LINEAR;
			showFocus();
		}
	}

	/**
	 * The touch is mapped back from the view onto the picture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float[] point = {event.getX(), event.getY()};
		Matrix matrix = new Matrix();
		// Inverting the image matrix maps the view point to bitmap pixels, which are then divided
		// into shares, so a touch on pixel (300, 200) of a 600 by 400 bitmap sets x and y to 0.5.
		// Touches outside the picture give shares below 0 or above 1, and nothing clamps them.
		imageView.getImageMatrix().invert(matrix);
		matrix.mapPoints(point);
		settings.x = point[0] / workingBitmap.getWidth();
		settings.y = point[1] / workingBitmap.getHeight();
		showFocus();
		return true;
	}

	void showFocus() {
		// Drawing onto a copy keeps workingBitmap unchanged between redraws, and in NONE mode the
		// copy is shown as it is.
		Bitmap shown = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (settings.mode != TiltSettings.Mode.NONE) {
			TiltRenderer.render(new Canvas(shown), previewBitmap, shown.getWidth(), shown.getHeight(), settings);
		}
		imageView.setImageBitmap(shown);
	}
}
