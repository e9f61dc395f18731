/*
 * Holds one SkuSetItem row linking a set, a SKU and one of the SKU's items, together with the raw
 * metadata JSON text. Builder keeps every field but the set guid non-null by mapping null to "".
 * toContentValues and fromCursor mirror the same four columns. getEntryData parses the metadata on
 * each call through SkuSet.parse and SkuSetEntry.Data.fromJson.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the SkuSetItem table: a SKU item of a set, with its metadata JSON.
 */
public final class SkuSetItem implements SkuSetItemData {
    static final String TABLE = "SkuSetItem";
    static final String SKU_SET_ID = "SkuSetId";
    static final String SKU_GUID = "SkuGuid";
    static final String ITEM_GUID = "ItemGuid";
    static final String METADATA = "Metadata";

    private final String skuSetGuid;
    private final String skuGuid;
    private final String itemGuid;
    private final String metadataJson;

    SkuSetItem(Builder builder) {
        skuSetGuid = builder.skuSetGuid;
        skuGuid = builder.skuGuid;
        itemGuid = builder.itemGuid;
        metadataJson = builder.metadataJson;
    }

    public String getSkuSetGuid() {
        return skuSetGuid;
    }

    @Override
    public String getSkuGuid() {
        return skuGuid;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    /**
     * Returns the same value as getItemGuid, which is what SkuSetItemData requires.
     */
    @Override
    public String getSkuItemGuid() {
        return itemGuid;
    }

    public String getMetadataJson() {
        return metadataJson;
    }

    /**
     * How the set uses the item, from the metadata JSON.
     */
    public SkuSetEntry.Data getEntryData() {
        // Parsed again on every call. "{\"colorIndex\":2}" gives colorIndex 2, sortOrder 0 and
        // priority 0, while empty or malformed text gives all zeros instead of an exception.
        return SkuSetEntry.Data.fromJson(SkuSet.parse(metadataJson));
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SKU_SET_ID, skuSetGuid);
        values.put(SKU_GUID, skuGuid);
        values.put(ITEM_GUID, itemGuid);
        values.put(METADATA, metadataJson);
        return values;
    }

    /**
     * Needs all four columns in the cursor; a null stored value becomes "" through the setters.
     */
    static SkuSetItem fromCursor(Cursor c) {
        return new Builder(c.getString(c.getColumnIndexOrThrow(SKU_SET_ID)))
                .setSkuGuid(c.getString(c.getColumnIndexOrThrow(SKU_GUID)))
                .setItemGuid(c.getString(c.getColumnIndexOrThrow(ITEM_GUID)))
                .setMetadataJson(c.getString(c.getColumnIndexOrThrow(METADATA)))
                .build();
    }

    public static final class Builder {
        /**
         * Not normalized, so a null set guid stays null.
         */
        final String skuSetGuid;
        String skuGuid = "";
        String itemGuid = "";
        String metadataJson = "";

        public Builder(String skuSetGuid) {
            this.skuSetGuid = skuSetGuid;
        }

        public Builder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            return this;
        }

        public Builder setItemGuid(String itemGuid) {
            this.itemGuid = itemGuid == null ? "" : itemGuid;
            return this;
        }

        public Builder setMetadataJson(String metadataJson) {
            this.metadataJson = metadataJson == null ? "" : metadataJson;
            return this;
        }

        public SkuSetItem build() {
            return new SkuSetItem(this);
        }
    }
}
