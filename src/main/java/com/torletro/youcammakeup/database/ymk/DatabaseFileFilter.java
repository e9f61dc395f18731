/*
 * Accepts files whose names start with a fixed prefix, for listing a database file's companion
 * journal files.
 */
package com.torletro.youcammakeup.database.ymk;

import java.io.File;
import java.io.FileFilter;

final class DatabaseFileFilter implements FileFilter {
    final String prefix;

    DatabaseFileFilter(final String str) {
        prefix = str;
    }

    @Override
    public boolean accept(final File path) {
        return path.getName().startsWith(prefix);
    }
}
