package com.pf.ymk.template;

/**
 * Paths kept inside template profile JSON: stored with forward slashes and without repeated
 * separators, "" for none.
 */
public final class TemplatePaths {

    private TemplatePaths() {
    }

    public static String encode(String path) {
        if (path == null) {
            return "";
        }
        String p = path.trim().replace('\\', '/');
        String prefix = "";
        int scheme = p.indexOf("://");
        if (scheme >= 0) {
            prefix = p.substring(0, scheme + 3);
            p = p.substring(scheme + 3);
        }
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        return prefix + p;
    }

    public static String decode(String stored) {
        return stored == null ? "" : stored;
    }
}
