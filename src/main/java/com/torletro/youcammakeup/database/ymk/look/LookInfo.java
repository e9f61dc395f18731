/*
 * Models one look row. A Builder collects the values: unset or null text is kept as "", version
 * defaults to 0 and downloaded to false. build passes the builder to the constructor, which hands
 * guid and thumbnail to LookItem and copies the rest. fromCursor reads a row through the same
 * Builder, and toContentValues writes the fields back under the same Contract columns. A read
 * followed by a write therefore keeps the row's values, except that SQL NULL text comes back as
 * "".
 */
package com.torletro.youcammakeup.database.ymk.look;

import android.content.ContentValues;
import android.database.Cursor;

import com.pf.ymk.template.Contract;

/**
 * One row of the LookInfo table: a look of a template with its texts and images.
 */
public class LookInfo extends LookItem {
    private final float version;
    private final String name;
    private final String description;
    private final String previewImage;
    private final String sourceType;
    private final String supportMode;
    private final boolean downloaded;
    private final String reserved;

    /**
     * Package-private, so instances come from Builder.build. LookItem turns a null guid or
     * thumbnail into "", so getGuid and getThumbnail never return null.
     */
    LookInfo(Builder builder) {
        super(builder.guid, builder.thumbnail);
        version = builder.version;
        name = builder.name;
        description = builder.description;
        previewImage = builder.previewImage;
        sourceType = builder.sourceType;
        supportMode = builder.supportMode;
        downloaded = builder.downloaded;
        reserved = builder.reserved;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same value as getThumbnailPath, which the LookItem base keeps.
     */
    public String getThumbnail() {
        return getThumbnailPath();
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public String getReserved() {
        return reserved;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.LookInfoTable.GUID, getGuid());
        values.put(Contract.LookInfoTable.VERSION, version);
        values.put(Contract.LookInfoTable.NAME, name);
        values.put(Contract.LookInfoTable.DESCRIPTION, description);
        values.put(Contract.LookInfoTable.THUMBNAIL, getThumbnailPath());
        values.put(Contract.LookInfoTable.PREVIEW_IMAGE, previewImage);
        values.put(Contract.LookInfoTable.SOURCE, sourceType);
        values.put(Contract.LookInfoTable.SUPPORT_MODE, supportMode);
        // The flag is stored as the integer 1 or 0; fromCursor reads any nonzero value back as
        // true.
        values.put(Contract.LookInfoTable.IS_DOWNLOAD, downloaded ? 1 : 0);
        values.put(Contract.LookInfoTable.RESERVED, reserved);
        return values;
    }

    /**
     * Every column is looked up with getColumnIndexOrThrow, so a cursor that lacks any of the ten
     * columns throws IllegalArgumentException instead of giving a partial look. The cursor must
     * already be on a row; it is neither moved nor closed here.
     */
    public static LookInfo fromCursor(Cursor c) {
        return new Builder(string(c, Contract.LookInfoTable.GUID))
                .version(c.getFloat(c.getColumnIndexOrThrow(Contract.LookInfoTable.VERSION)))
                .name(string(c, Contract.LookInfoTable.NAME))
                .description(string(c, Contract.LookInfoTable.DESCRIPTION))
                .thumbnail(string(c, Contract.LookInfoTable.THUMBNAIL))
                .previewImage(string(c, Contract.LookInfoTable.PREVIEW_IMAGE))
                .sourceType(string(c, Contract.LookInfoTable.SOURCE))
                .supportMode(string(c, Contract.LookInfoTable.SUPPORT_MODE))
                .downloaded(c.getInt(c.getColumnIndexOrThrow(Contract.LookInfoTable.IS_DOWNLOAD)) != 0)
                .reserved(string(c, Contract.LookInfoTable.RESERVED))
                .build();
    }

    /**
     * Maps SQL NULL to "", so a look read from the database has no null text fields.
     */
    private static String string(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? "" : c.getString(index);
    }

    /**
     * The fields are package-private so the LookInfo constructor can read them directly. One
     * builder can build several looks: each build copies the values current at that moment.
     */
    public static final class Builder {
        final String guid;
        float version;
        String name = "";
        String description = "";
        String thumbnail = "";
        String previewImage = "";
        String sourceType = "";
        String supportMode = "";
        boolean downloaded;
        String reserved = "";

        /**
         * The guid is kept as given, null included; LookItem later turns null into "".
         */
        public Builder(String guid) {
            this.guid = guid;
        }

        public Builder version(float version) {
            this.version = version;
            return this;
        }

        /**
         * Each text setter stores null as "", the same as the defaults, so build never sees a null
         * text field.
         */
        public Builder name(String name) {
            this.name = nullToEmpty(name);
            return this;
        }

        public Builder description(String description) {
            this.description = nullToEmpty(description);
            return this;
        }

        public Builder thumbnail(String thumbnail) {
            this.thumbnail = nullToEmpty(thumbnail);
            return this;
        }

        public Builder previewImage(String previewImage) {
            this.previewImage = nullToEmpty(previewImage);
            return this;
        }

        public Builder sourceType(String sourceType) {
            this.sourceType = nullToEmpty(sourceType);
            return this;
        }

        public Builder supportMode(String supportMode) {
            this.supportMode = nullToEmpty(supportMode);
            return this;
        }

        public Builder downloaded(boolean downloaded) {
            this.downloaded = downloaded;
            return this;
        }

        public Builder reserved(String reserved) {
            this.reserved = nullToEmpty(reserved);
            return this;
        }

        public LookInfo build() {
            return new LookInfo(this);
        }

        private static String nullToEmpty(String s) {
            return s == null ? "" : s;
        }
    }
}
