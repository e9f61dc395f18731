package com.torletro.youcammakeup.database.ymk.skuset;

/**
 * A SKU item of a SKU set: the SKU's guid and the item's guid.
 */
public interface SkuSetItemData {
    String getSkuGuid();

    String getSkuItemGuid();
}
