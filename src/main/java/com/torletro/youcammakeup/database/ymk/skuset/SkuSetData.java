package com.torletro.youcammakeup.database.ymk.skuset;

/**
 * A stored SKU set seen from the public API: its guid, type and texts.
 */
public interface SkuSetData {
    String getGuid();

    String getType();

    SkuSet.Info getInfo();
}
