package com.torletro.youcammakeup.database.ymk.skuset;

/**
 * A stored SKU set seen as a SKU: the set's guid, its last change and vendor.
 */
public interface SkuSetInfo {
    String getSkuGuid();

    long getLastModified();

    String getVendor();
}
