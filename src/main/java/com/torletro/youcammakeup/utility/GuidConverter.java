package com.torletro.youcammakeup.utility;

import java.util.Collections;
import java.util.List;

/**
 * Turns optional guids and texts from callers and the database into the non-null values the SDK
 * stores: a missing value becomes "" (or an empty list).
 */
public final class GuidConverter {

    private GuidConverter() {
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * A guid as the SDK keeps it: null becomes "", surrounding blanks are dropped.
     */
    public static String normalize(String guid) {
        return guid == null ? "" : guid.trim();
    }

    /**
     * A guid handed over from a caller or a map: null becomes "", anything else is kept as is.
     */
    public static String convert(String guid) {
        return nullToEmpty(guid);
    }
}
