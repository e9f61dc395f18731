package com.torletro.youcammakeup.database.ymk.types;

/**
 * The kind of a downloaded item (the Type column of the DownloadedItem table).
 */
public enum CategoryType {
    LOOKS,
    SKUS,
    SKU_SETS
}
