package com.torletro.youcammakeup.database.ymk.skuset;

/**
 * A stored SKU set with its last change, as the SKU-set sync compares it.
 */
public interface SkuSetMetadata extends SkuSetData {
    long getLastModified();
}
