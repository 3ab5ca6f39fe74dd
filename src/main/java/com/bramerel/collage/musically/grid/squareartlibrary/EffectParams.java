/*
 * Holds one editing state: six list and mode indexes, eight int adjustments, three floats and a
 * TiltSettings. The setters take a slider position and subtract 50, and the matching Value getters
 * add 50 back, so a position round-trips unchanged. copyFrom, differsFrom, reset and the copy
 * constructor all run through toParcel, which writes the fields in writeToParcel's order and
 * rewinds. readFrom must read them back in exactly that order; a field added to one method but not
 * the other would shift every later read.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.j.TiltSettings;

import java.util.Arrays;

/**
 * The editor's settings. Every slider runs 0 to 100 with 50 neutral and is kept as the render reads
 * it, neutral at 0: brightness, contrast, temperature, tint (the hue shift), sharpen, blur (the
 * softness), highlights (the gamma, neutral at 1) and shadows (the shadow lift). Saturation is kept
 * as the slider value. Copies and comparisons go through the parcel, so they cover every field.
 */
public class EffectParams implements Parcelable {
	int effectIndex, frameIndex, textureIndex, overlayIndex, adjustmentType, textureLayer;
	/**
	 * A fresh instance is neutral: every adjustment here is 0 except saturation, which starts at
	 * the slider's middle, 50, because it keeps no offset.
	 */
	int brightness, contrast, saturation = 50, temperature, tint, sharpen, highlights, shadows;
	/**
	 * softness is the blur offset and is set here only from whole numbers by setBlur; vignette and
	 * glowAmount have no setter in this class.
	 */
	float softness, vignette, glowAmount;
	TiltSettings tiltSettings;

	public EffectParams() {
	}

	public EffectParams(EffectParams params) {
		copyFrom(params);
	}

	public int getEffectIndex() {
		return effectIndex;
	}

	int getShadowLift() {
		return shadows;
	}

	int getHueShift() {
		return tint;
	}

	/**
	 * Highlights at 100 give 0.5 and at 0 give 1.5.
	 */
	float getGamma() {
		return 1 - highlights / 100f;
	}

	/**
	 * Rebuilds the slider position from the stored offset, e.g. a brightness of -20 gives 30.
	 */
	int brightnessValue() {
		return brightness + 50;
	}

	int contrastValue() {
		return contrast + 50;
	}

	int temperatureValue() {
		return temperature + 50;
	}

	int tintValue() {
		return tint + 50;
	}

	int sharpenValue() {
		return sharpen + 50;
	}

	int blurValue() {
		return (int) softness + 50;
	}

	int highlightsValue() {
		return highlights + 50;
	}

	int shadowsValue() {
		return shadows + 50;
	}

	/**
	 * Slider 80 stores 30; slider 0 stores -50.
	 */
	void setBrightness(int value) {
		brightness = value - 50;
	}

	void setContrast(int value) {
		contrast = value - 50;
	}

	void setTemperature(int value) {
		temperature = value - 50;
	}

	void setSaturation(int value) {
		saturation = value;
	}

	void setTint(int value) {
		tint = value - 50;
	}

	void setSharpen(int value) {
		sharpen = value - 50;
	}

	/**
	 * The int difference is widened into the float softness; blurValue casts it back to int before
	 * adding 50.
	 */
	void setBlur(int value) {
		softness = value - 50;
	}

	void setHighlights(int value) {
		highlights = value - 50;
	}

	void setShadows(int value) {
		shadows = value - 50;
	}

	/**
	 * Writes params into a fresh parcel, reads that parcel into this object and recycles it, so
	 * every field, tiltSettings included, is replaced.
	 */
	public void copyFrom(EffectParams params) {
		Parcel parcel = params.toParcel();
		readFrom(parcel);
		parcel.recycle();
	}

	/**
	 * Compares the two marshalled byte arrays, so any field, float or nested TiltSettings that
	 * serialises differently counts as a difference; both parcels are recycled before the result
	 * is returned.
	 */
	public boolean differsFrom(EffectParams params) {
		Parcel mine = toParcel(), theirs = params.toParcel();
		boolean differs = !Arrays.equals(mine.marshall(), theirs.marshall());
		mine.recycle();
		theirs.recycle();
		return differs;
	}

	/**
	 * Returns to the defaults: saturation 50, every other number 0, tiltSettings null.
	 */
	public void reset() {
		copyFrom(new EffectParams());
	}

	/**
	 * Rewinding to 0 after writing lets readFrom start at the first int; without it reads would
	 * begin past the data. The caller recycles the returned parcel.
	 */
	Parcel toParcel() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel;
	}

	/**
	 * TiltSettings's class loader lets readParcelable find that class's Creator.
	 */
	void readFrom(Parcel in) {
		effectIndex = in.readInt();
		frameIndex = in.readInt();
		textureIndex = in.readInt();
		overlayIndex = in.readInt();
		adjustmentType = in.readInt();
		textureLayer = in.readInt();
		brightness = in.readInt();
		contrast = in.readInt();
		saturation = in.readInt();
		temperature = in.readInt();
		tint = in.readInt();
		sharpen = in.readInt();
		highlights = in.readInt();
		shadows = in.readInt();
		softness = in.readFloat();
		vignette = in.readFloat();
		glowAmount = in.readFloat();
		tiltSettings = in.readParcelable(TiltSettings.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(effectIndex);
		out.writeInt(frameIndex);
		out.writeInt(textureIndex);
		out.writeInt(overlayIndex);
		out.writeInt(adjustmentType);
		out.writeInt(textureLayer);
		out.writeInt(brightness);
		out.writeInt(contrast);
		out.writeInt(saturation);
		out.writeInt(temperature);
		out.writeInt(tint);
		out.writeInt(sharpen);
		out.writeInt(highlights);
		out.writeInt(shadows);
		out.writeFloat(softness);
		out.writeFloat(vignette);
		out.writeFloat(glowAmount);
		out.writeParcelable(tiltSettings, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds a default instance and then overwrites every field through readFrom.
	 */
	public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
		@Override
		public EffectParams createFromParcel(Parcel in) {
			EffectParams params = new EffectParams();
			params.readFrom(in);
			return params;
		}

		@Override
		public EffectParams[] newArray(int size) {
			return new EffectParams[size];
		}
	};
}
