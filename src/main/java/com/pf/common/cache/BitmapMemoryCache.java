package com.pf.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory LRU cache of bitmaps limited by their byte size.
 */
public final class BitmapMemoryCache<K> {

    private final String name;
    private final LruCache<K, Bitmap> cache;

    /**
     * @param maxSizeInKb the most kilobytes of bitmap data kept
     * @param name the name used in logs
     */
    public BitmapMemoryCache(int maxSizeInKb, String name) {
        this.name = name;
        this.cache = new LruCache<K, Bitmap>(maxSizeInKb) {
            @Override
            protected int sizeOf(K key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * @return the cached bitmap, or null when absent or already recycled
     */
    public Bitmap getBitmap(K key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void put(K key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    @Override
    public String toString() {
        return name + cache.toString();
    }
}
