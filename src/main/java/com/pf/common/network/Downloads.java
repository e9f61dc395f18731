package com.pf.common.network;

import com.pf.common.check.Checks;

/**
 * Holds the download key type. Downloader implements this interface, so Downloader.Key is the same
 * type.
 */
public interface Downloads {

    /**
     * Identifies one download (usually by its URL). Equal ids are equal keys.
     */
    final class Key {
        private final String id;

        public Key(String id) {
            this.id = Checks.requireNonNull(id, "id can't be null");
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && id.equals(((Key) o).id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Key{" + id + "}";
        }
    }
}
