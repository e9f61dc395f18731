package com.torletro.youcammakeup.kernelctrl;

import com.google.common.base.Function;

/**
 * Maps a pattern id to the guid used in cache keys: the id itself, trimmed ("" for null).
 */
public final class PatternGuidFunction implements Function<String, String> {
    private static final PatternGuidFunction INSTANCE = new PatternGuidFunction();

    private PatternGuidFunction() {
    }

    public static Function<String, String> create() {
        return INSTANCE;
    }

    @Override
    public String apply(String patternGuid) {
        return patternGuid == null ? "" : patternGuid.trim();
    }
}
