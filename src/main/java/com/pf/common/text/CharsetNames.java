package com.pf.common.text;

/**
 * Charset names for String and stream conversions.
 */
public final class CharsetNames {

    public static final String DEFAULT = "UTF-8";

    private CharsetNames() {
    }
}
