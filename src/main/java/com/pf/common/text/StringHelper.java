package com.pf.common.text;

/**
 * String clean-up.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * null becomes "", surrounding blanks are dropped.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
