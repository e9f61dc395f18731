/*
 * Holds one SkuSetSupportedPattern row: a set guid, a pattern guid and a Metadata object that Gson
 * maps to and from the Metadata column. toContentValues writes null metadata as "", and fromCursor
 * reads "" or unparsable text back as null, so callers of getMetadata must handle null. Metadata
 * and ColorReference are plain Gson-mapped classes whose field names are the JSON keys, so
 * renaming a field changes the stored format. ColorReference.getGuid builds the key of a palette
 * color from its two fields.
 */
package com.torletro.youcammakeup.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Collections;
import java.util.List;

/**
 * One row of the SkuSetSupportedPattern table: a pattern a SKU set can be applied with, and its
 * metadata (the palette colors it uses, as JSON). Hair dye sets read their colors from it.
 */
public final class SupportedPattern {
    static final String TABLE = "SkuSetSupportedPattern";
    static final String SKU_SET_ID = "SkuSetId";
    static final String PATTERN_GUID = "PatternGuid";
    static final String METADATA = "Metadata";
    /**
     * One Gson instance serves every row; Gson instances can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    private final String skuSetGuid;
    private final String patternGuid;
    private final Metadata metadata;

    SupportedPattern(Builder builder) {
        skuSetGuid = builder.skuSetGuid;
        patternGuid = builder.patternGuid;
        metadata = builder.metadata;
    }

    public String getSkuSetGuid() {
        return skuSetGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    /**
     * Null when the stored metadata could not be read.
     */
    public Metadata getMetadata() {
        return metadata;
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(SKU_SET_ID, skuSetGuid);
        values.put(PATTERN_GUID, patternGuid);
        // Writing "" rather than null keeps the column non-null, and fromCursor maps "" back to
        // null metadata.
        values.put(METADATA, metadata == null ? "" : GSON.toJson(metadata));
        return values;
    }

    static SupportedPattern fromCursor(Cursor c) {
        String json = c.getString(c.getColumnIndexOrThrow(METADATA));
        Metadata metadata = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Metadata has a no-arg constructor, so keys missing from the JSON keep their
                // initializers: "{}" gives alphaBlendMax 1 and an empty colorReferences list. Text
                // such as "null" makes Gson return null.
                metadata = GSON.fromJson(json, Metadata.class);
            } catch (JsonParseException e) {
                metadata = null;
            }
        }
        return new Builder(c.getString(c.getColumnIndexOrThrow(SKU_SET_ID)))
                .setPatternGuid(c.getString(c.getColumnIndexOrThrow(PATTERN_GUID)))
                .setMetadata(metadata)
                .build();
    }

    public static final class Metadata {
        public String thumbnail = "";
        public List<ColorReference> colorReferences = Collections.emptyList();
        /**
         * Ombre values are kept as strings exactly as stored.
         */
        public String ombreRange = "";
        public String ombreLineOffset = "";
        public float alphaBlendMin;
        /**
         * Blend range defaults from 0 to 1 when the JSON does not set it.
         */
        public float alphaBlendMax = 1f;

        public float getAlphaBlendMin() {
            return alphaBlendMin;
        }

        public float getAlphaBlendMax() {
            return alphaBlendMax;
        }
    }

    /**
     * A palette color the pattern is drawn with.
     */
    public static final class ColorReference {
        public String paletteGuid = "";
        public int paletteColorIndex;
        public int colorIntensity;
        public int intensity;

        /**
         * The color's key: "palette_index".
         */
        public String getGuid() {
            // A palette "P" with color index 3 gives "P_3". An unset paletteGuid gives "_0".
            return paletteGuid + "_" + paletteColorIndex;
        }

        public int getPaletteColorIndex() {
            return paletteColorIndex;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getIntensity() {
            return intensity;
        }
    }

    /**
     * Metadata may stay null when setMetadata is not called or is given null.
     */
    public static final class Builder {
        final String skuSetGuid;
        String patternGuid = "";
        Metadata metadata;

        public Builder(String skuSetGuid) {
            this.skuSetGuid = skuSetGuid;
        }

        public Builder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid == null ? "" : patternGuid;
            return this;
        }

        public Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public SupportedPattern build() {
            return new SupportedPattern(this);
        }
    }
}
