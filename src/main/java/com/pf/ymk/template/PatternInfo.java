/*
 * Extends the stored pattern with typed access to its extra attributes. Builder collects the
 * attributes, Extra holds them as public final strings, and toJson turns them into the JSON that
 * the constructor hands to PatternTemplate as its extra JSON. fromJson rebuilds an Extra from such
 * text. Because one Extra yields both getExtra() and the superclass's getExtraJson, the two
 * describe the same attribute values. The keys in toJson and fromJson must match pair by pair, or
 * values are lost on the way through the ExtraData column.
 */
package com.pf.ymk.template;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A pattern as the template parser reads it; the extra attributes travel as {@link Extra}.
 */
public class PatternInfo extends PatternTemplate {
    private final Extra extra;

    public PatternInfo(String guid, String sectionName, String name, List<String> thumbnails, String sourceType,
                       String supportMode, float version, boolean download, String skuGuid, Extra extra,
                       String defaultColor, String defaultColorGuid, String textureSupportedMode, String hiddenInRoom,
                       int position) {
        // A null extra is replaced by an Extra with every field empty. The check is repeated below
        // because super must be called first, so a null argument produces two equal but separate
        // Extra objects.
        super(guid, sectionName, name, thumbnails, sourceType, supportMode, version, download, skuGuid,
                (extra == null ? new Extra.Builder().build() : extra).toJson().toString(),
                defaultColor, defaultColorGuid, textureSupportedMode, hiddenInRoom, position);
        this.extra = extra == null ? new Extra.Builder().build() : extra;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * The pattern attributes kept as JSON in the ExtraData column.
     */
    public static final class Extra {
        public final String lipstickType;
        public final String eyebrowMode;
        public final String eyebrowMode3d;
        public final String wigColoringMode;
        public final String faceArtLayer2;
        public final String subType;
        public final String ombreRange;
        public final String ombreLineOffset;
        public final String widthEnlarge;
        public final String upperEnlarge;
        public final String lowerEnlarge;

        /**
         * Package-private, so code outside the package gets an Extra only through Builder or
         * fromJson.
         */
        Extra(Builder b) {
            lipstickType = b.lipstickType;
            eyebrowMode = b.eyebrowMode;
            eyebrowMode3d = b.eyebrowMode3d;
            wigColoringMode = b.wigColoringMode;
            faceArtLayer2 = b.faceArtLayer2;
            subType = b.subType;
            ombreRange = b.ombreRange;
            ombreLineOffset = b.ombreLineOffset;
            widthEnlarge = b.widthEnlarge;
            upperEnlarge = b.upperEnlarge;
            lowerEnlarge = b.lowerEnlarge;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // Each field goes under a fixed snake_case key, and fromJson reads the same eleven
                // keys. The subType field uses "subtype", with no underscore.
                json.put("lipstick_type", lipstickType);
                json.put("eyebrow_mode", eyebrowMode);
                json.put("eyebrow_mode_3d", eyebrowMode3d);
                json.put("wig_coloring_mode", wigColoringMode);
                json.put("face_art_layer2", faceArtLayer2);
                json.put("subtype", subType);
                json.put("ombre_range", ombreRange);
                json.put("ombre_line_offset", ombreLineOffset);
                json.put("width_enlarge", widthEnlarge);
                json.put("upper_enlarge", upperEnlarge);
                json.put("lower_enlarge", lowerEnlarge);
            } catch (JSONException e) {
                // put throws only for a null key or a non-finite number, and neither can occur
                // with these literal keys and string values. The checked exception is therefore
                // rethrown unchecked rather than declared.
                throw new IllegalStateException(e);
            }
            return json;
        }

        public static Extra fromJson(String json) {
            JSONObject o;
            try {
                // Null or empty text parses as an empty object, and malformed text falls back to
                // one too. In both cases the result is an Extra with all fields at their defaults,
                // and bad input does not throw here.
                o = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            } catch (JSONException e) {
                o = new JSONObject();
            }
            // optString gives "" for a missing key and the text form for a non-string value. So
            // {"lipstick_type":"2","ombre_range":5} yields lipstickType "2", ombreRange "5" and
            // every other field empty.
            return new Builder()
                    .lipstickType(o.optString("lipstick_type"))
                    .eyebrowMode(o.optString("eyebrow_mode"))
                    .eyebrowMode3d(o.optString("eyebrow_mode_3d"))
                    .wigColoringMode(o.optString("wig_coloring_mode"))
                    .faceArtLayer2(o.optString("face_art_layer2"))
                    .subType(o.optString("subtype"))
                    .ombreRange(o.optString("ombre_range"))
                    .ombreLineOffset(o.optString("ombre_line_offset"))
                    .widthEnlarge(o.optString("width_enlarge"))
                    .upperEnlarge(o.optString("upper_enlarge"))
                    .lowerEnlarge(o.optString("lower_enlarge"))
                    .build();
        }

        public static final class Builder {
            /**
             * Every attribute starts as an empty string, so an attribute that is never set is
             * written to JSON as "" rather than left out.
             */
            String lipstickType = "";
            String eyebrowMode = "";
            String eyebrowMode3d = "";
            String wigColoringMode = "";
            String faceArtLayer2 = "";
            String subType = "";
            String ombreRange = "";
            String ombreLineOffset = "";
            String widthEnlarge = "";
            String upperEnlarge = "";
            String lowerEnlarge = "";

            public Builder lipstickType(String value) {
                // Each setter passes its value through ColorInfo.nullToEmpty and returns the
                // builder for chaining, and a later call overwrites an earlier one.
                lipstickType = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder eyebrowMode(String value) {
                eyebrowMode = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder eyebrowMode3d(String value) {
                eyebrowMode3d = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder wigColoringMode(String value) {
                wigColoringMode = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder faceArtLayer2(String value) {
                faceArtLayer2 = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder subType(String value) {
                subType = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder ombreRange(String value) {
                ombreRange = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder ombreLineOffset(String value) {
                ombreLineOffset = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder widthEnlarge(String value) {
                widthEnlarge = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder upperEnlarge(String value) {
                upperEnlarge = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Builder lowerEnlarge(String value) {
                lowerEnlarge = ColorInfo.nullToEmpty(value);
                return this;
            }

            public Extra build() {
                // The new Extra copies the builder's current values. The builder can then be
                // changed and built again without affecting Extras already built.
                return new Extra(this);
            }
        }
    }
}
