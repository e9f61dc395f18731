package com.torletro.clgpuimage;

/**
 * Shader sources are kept as char arrays; this turns them back into strings.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String fromCharArray(char[] chars) {
        return chars == null ? "" : new String(chars);
    }
}
