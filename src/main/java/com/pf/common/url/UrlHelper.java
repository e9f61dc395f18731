package com.pf.common.url;

/**
 * URL clean-up.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * null becomes "", surrounding blanks and trailing slashes are dropped, so a path can be
     * appended with one "/", e.g. " https://a.example/ " gives "https://a.example".
     */
    public static String normalize(String url) {
        String normalized = url == null ? "" : url.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
