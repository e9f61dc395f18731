/*
 * Keeps one edit as an immutable value, timestamped when it is built unless a time is passed in.
 * Null guids are stored as empty strings, so the guid getters never return null.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter.model;

import androidx.annotation.NonNull;

import com.pf.ymk.model.BeautyMode;

/**
 * One edit made to a photo: the feature, the item (pattern and palette) it used and the intensity,
 * with the time it was made.
 */
public final class EditRecord {
    private final BeautyMode mode;
    private final String patternGuid;
    private final String paletteGuid;
    private final int intensity;
    private final long time;

    public EditRecord(@NonNull BeautyMode mode, String patternGuid, String paletteGuid, int intensity) {
        // The time defaults to the current wall-clock time in milliseconds, so records built in
        // quick succession can carry the same time.
        this(mode, patternGuid, paletteGuid, intensity, System.currentTimeMillis());
    }

    public EditRecord(@NonNull BeautyMode mode, String patternGuid, String paletteGuid, int intensity, long time) {
        this.mode = mode;
        this.patternGuid = patternGuid == null ? "" : patternGuid;
        this.paletteGuid = paletteGuid == null ? "" : paletteGuid;
        this.intensity = intensity;
        this.time = time;
    }

    public BeautyMode getMode() { return mode; }
    public String getPatternGuid() { return patternGuid; }
    public String getPaletteGuid() { return paletteGuid; }
    public int getIntensity() { return intensity; }
    public long getTime() { return time; }

    @Override
    public String toString() {
        // The time is left out, so two records that differ only in when they were made print the
        // same text.
        return "EditRecord{mode=" + mode + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid
                + ", intensity=" + intensity + '}';
    }
}
