/*
 * Maps feature names to intensities. The copy constructor copies the other object's entries, so
 * later changes to either don't show in the other.
 */
package com.torletro.youcammakeup.jniproxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-face effect settings: an intensity per feature name.
 */
public class EffectSettings {
    private final Map<String, Integer> intensities = new HashMap<>();

    public EffectSettings() {
    }

    public EffectSettings(EffectSettings other) {
        intensities.putAll(other.intensities);
    }

    public void setIntensity(String feature, int value) {
        intensities.put(feature, value);
    }

    public int getIntensity(String feature) {
        Integer value = intensities.get(feature);
        // An unknown feature reads as 0, the same as a feature set to 0.
        return value == null ? 0 : value;
    }
}
