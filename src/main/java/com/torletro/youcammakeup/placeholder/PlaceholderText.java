/*
 * Supplies a fixed empty string through a static getter.
 */
package com.torletro.youcammakeup.placeholder;

public class PlaceholderText {

    public static String getEmptyText() {
        return "";
    }
}
