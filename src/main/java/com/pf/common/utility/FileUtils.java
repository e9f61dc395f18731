package com.pf.common.utility;

import java.io.File;
import java.io.IOException;

/**
 * File and folder helpers. Folders are handled with everything under them.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file, or the folder with its contents. A null or missing file is fine.
     *
     * @return whether nothing is left at the path
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete()) {
            Log.w("FileUtils", "delete failed: " + file);
        }
        return !file.exists();
    }

    /**
     * Moves the source into the target: a folder's contents are merged into the target folder
     * (files of the same name are replaced) and the source folder is removed; a file replaces the
     * target file.
     *
     * @throws IOException when something cannot be moved
     */
    public static void move(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Can't create folder " + target);
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    move(child, new File(target, child.getName()));
                }
            }
            delete(source);
            return;
        }
        if (target.isDirectory()) {
            delete(target);
        } else if (target.exists() && !target.delete()) {
            throw new IOException("Can't replace " + target);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Can't create folder " + parent);
        }
        if (!source.renameTo(target)) {
            com.google.common.io.Files.copy(source, target);
            delete(source);
        }
    }

    /**
     * @return the size of the file, or of everything under the folder; 0 for null or missing
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
