package com.pf.common.check;

import android.text.TextUtils;

/**
 * Argument checks. Each returns its argument, so it can be used inline.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @throws NullPointerException if the reference is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * @throws NullPointerException with the message if the reference is null
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T requireNonNull(T reference) {
        return checkNotNull(reference);
    }

    public static <T> T requireNonNull(T reference, String message) {
        return checkNotNull(reference, message);
    }

    public static <T> T notNull(T reference) {
        return checkNotNull(reference);
    }

    /**
     * @throws IllegalArgumentException if the text is null or empty
     */
    public static String validate(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("empty string");
        }
        return text;
    }
}
