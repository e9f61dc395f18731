package com.pf.common.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Small stream and path helpers.
 */
public final class IO {

    private IO() {
    }

    /**
     * Closes each non-null closeable in order; failures are ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignore) {
            }
        }
    }

    /**
     * A path with repeated separators collapsed and no trailing separator, e.g. "a//b/" gives
     * "a/b". "/" stays "/".
     */
    public static String normalize(String path) {
        String normalized = path.replaceAll("/{2,}", "/");
        while (normalized.length() > 1 && normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * The folder path with exactly one trailing separator, e.g. "a/b" gives "a/b/".
     */
    public static String toFolderPath(String path) {
        String normalized = normalize(path);
        return normalized.endsWith("/") ? normalized : normalized + "/";
    }

    /**
     * The file or folder at the given path.
     */
    public static File open(String path) {
        return new File(normalize(path));
    }
}
