/*
 * Holds one row of the SkuSet table, created only through Builder, which turns null strings into
 * "" and a null Info into an empty one. toContentValues and fromCursor mirror each other: the
 * three Info texts and the live-share flag are packed into the Metadata column by metadataJson and
 * unpacked by parse with defaults. The column constants and the static helpers are shared with
 * SkuSetDao, which uses metadataJson to rewrite only that column, and with SkuSetItem, which
 * reuses parse. The same getters serve the three interfaces the class implements.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the SkuSet table. The set's texts and its live-share flag are kept as JSON in the
 * Metadata column.
 */
public final class SkuSet implements SkuSetData, SkuSetInfo, SkuSetMetadata {
    /**
     * Package-private column names used by SkuSetDao for selections and updates, and by this class
     * for reading and writing rows.
     */
    static final String TABLE = "SkuSet";
    static final String ID = "SkuSetID";
    static final String TYPE = "Type";
    static final String VENDOR = "Vendor";
    static final String CUSTOMER_ID = "CustomerId";
    static final String LAST_MODIFIED = "LastModified";
    static final String MAKEUP_VERSION = "MakeupVersion";
    static final String METADATA = "Metadata";
    static final String IS_DELETED = "IsDeleted";

    private final String guid;
    private final String type;
    private final String vendor;
    private final String customerId;
    private final long lastModified;
    private final String makeupVersion;
    private final Info info;
    private final boolean liveShare;

    /**
     * Info is taken by reference, not copied, so changing its public fields after build() changes
     * getInfo() and what the next toContentValues writes.
     */
    SkuSet(Builder builder) {
        guid = builder.guid;
        type = builder.type;
        vendor = builder.vendor;
        customerId = builder.customerId;
        lastModified = builder.lastModified;
        makeupVersion = builder.makeupVersion;
        info = builder.info;
        liveShare = builder.liveShare;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * A set seen as a SKU has the set's guid.
     */
    @Override
    public String getSkuGuid() {
        return guid;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getVendor() {
        return vendor;
    }

    public String getCustomerId() {
        return customerId;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    public String getMakeupVersion() {
        return makeupVersion;
    }

    @Override
    public Info getInfo() {
        return info;
    }

    public boolean isLiveShare() {
        return liveShare;
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, guid);
        values.put(TYPE, type);
        values.put(VENDOR, vendor);
        values.put(CUSTOMER_ID, customerId);
        values.put(LAST_MODIFIED, lastModified);
        values.put(MAKEUP_VERSION, makeupVersion);
        values.put(METADATA, metadataJson(info, liveShare));
        // Rows written from here are always marked not deleted.
        values.put(IS_DELETED, 0);
        return values;
    }

    /**
     * Static so SkuSetDao.resetLiveShare can rebuild the column from an existing Info with a new
     * flag. A null text is left out of the JSON on Android and reads back as "".
     */
    static String metadataJson(Info info, boolean liveShare) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", info.name);
            json.put("thumbnail", info.thumbnail);
            json.put("shoppingUrl", info.shoppingUrl);
            json.put("liveShare", liveShare);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * getColumnIndexOrThrow throws when a column is absent, so the cursor must carry every column;
     * SkuSetDao queries with a null projection for this reason.
     */
    static SkuSet fromCursor(Cursor c) {
        // A missing or unreadable Metadata value parses to an empty object, which gives "" texts
        // and liveShare false below.
        JSONObject metadata = parse(c.getString(c.getColumnIndexOrThrow(METADATA)));
        Info info = new Info();
        info.name = metadata.optString("name", "");
        info.thumbnail = metadata.optString("thumbnail", "");
        info.shoppingUrl = metadata.optString("shoppingUrl", "");
        return new Builder(c.getString(c.getColumnIndexOrThrow(ID)))
                .setType(c.getString(c.getColumnIndexOrThrow(TYPE)))
                .setVendor(c.getString(c.getColumnIndexOrThrow(VENDOR)))
                .setCustomerId(c.getString(c.getColumnIndexOrThrow(CUSTOMER_ID)))
                .setLastModified(c.getLong(c.getColumnIndexOrThrow(LAST_MODIFIED)))
                .setMakeupVersion(c.getString(c.getColumnIndexOrThrow(MAKEUP_VERSION)))
                .setInfo(info)
                .setLiveShare(metadata.optBoolean("liveShare", false))
                .build();
    }

    /**
     * Never throws: null, "" or malformed text such as "{bad" all give an empty JSONObject, so the
     * opt reads of callers fall back to their defaults.
     */
    static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "SkuSet{guid=" + guid + ", type=" + type + ", lastModified=" + lastModified + ", liveShare=" + liveShare + "}";
    }

    /**
     * The texts of a set.
     */
    public static final class Info {
        /**
         * Public mutable fields, with "" by default so an empty Info writes and reads as three
         * empty texts.
         */
        public String name = "";
        public String thumbnail = "";
        public String shoppingUrl = "";
    }

    public static final class Builder {
        /**
         * Unlike the other fields, guid is not replaced when null.
         */
        final String guid;
        String type = "";
        String vendor = "";
        String customerId = "";
        /**
         * Defaults to 0 and liveShare to false when the setters are not called.
         */
        long lastModified;
        String makeupVersion = "";
        Info info = new Info();
        boolean liveShare;

        public Builder(String guid) {
            this.guid = guid;
        }

        public Builder setType(String type) {
            this.type = nullToEmpty(type);
            return this;
        }

        public Builder setVendor(String vendor) {
            this.vendor = nullToEmpty(vendor);
            return this;
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = nullToEmpty(customerId);
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setMakeupVersion(String makeupVersion) {
            this.makeupVersion = nullToEmpty(makeupVersion);
            return this;
        }

        public Builder setInfo(Info info) {
            this.info = info == null ? new Info() : info;
            return this;
        }

        public Builder setLiveShare(boolean liveShare) {
            this.liveShare = liveShare;
            return this;
        }

        public SkuSet build() {
            return new SkuSet(this);
        }

        private static String nullToEmpty(String s) {
            return s == null ? "" : s;
        }
    }
}
