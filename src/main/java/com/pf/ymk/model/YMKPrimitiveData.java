/*
 * Defines the data objects the template layer fills from database rows: palettes and their colors,
 * patterns with their mask profiles, and looks with their effects. Color rows carry an extra JSON
 * string that ColorData.ExtraJson writes with string values only and PaletteColor reads back into
 * MakeupColor fields. A mask profile is parsed once into a JSONObject, and each getter reads one
 * key on demand with a fallback, so missing or malformed data gives defaults instead of errors.
 * Most constructors turn null strings into "" and null enums into a NONE or UNDEFINED value.
 * Palettes and looks start empty and get their colors or effects later through setters.
 */
package com.pf.ymk.model;

import android.graphics.Point;
import android.text.TextUtils;

import com.pf.ymk.template.MaskInfo;
import com.pf.ymk.template.PackInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateData;
import com.pf.ymk.template.TemplatePaths;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.VN_LipStick_Type;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The make-up data model: palettes and their colors, patterns and their masks, looks and the
 * effects they are made of, as the template layer reads them out of the make-up database.
 */
public final class YMKPrimitiveData {

    /**
     * Only a holder for the nested types; it is never instantiated.
     */
    private YMKPrimitiveData() {
    }

    /**
     * Where a template came from: bundled with the SDK, downloaded as a look, or installed with a
     * SKU. Stored by name in the database.
     */
    public enum SourceType {
        /**
         * Rows store the constant name, so renaming a constant would stop rows written before from
         * matching it.
         */
        DEFAULT,
        DOWNLOAD,
        SKU
    }

    /**
     * Whether a pattern may carry a texture.
     */
    public enum TextureSupportedMode {
        UNSUPPORTED,
        SUPPORTED;

        /**
         * "", "0", "false", "no", "none" and "unsupported" (any case) give UNSUPPORTED; any other
         * value gives SUPPORTED.
         */
        public static TextureSupportedMode fromValue(String value) {
            // Null counts as no value and is unsupported.
            if (value == null) {
                return UNSUPPORTED;
            }
            // Trimmed and lower-cased with a fixed locale so the result does not depend on the
            // device language. Example: " False " becomes "false" and gives UNSUPPORTED; "yes" or
            // "2" give SUPPORTED.
            String v = value.trim().toLowerCase(Locale.US);
            if (v.isEmpty() || "0".equals(v) || "false".equals(v) || "no".equals(v) || "none".equals(v) || "unsupported".equals(v)) {
                return UNSUPPORTED;
            }
            return SUPPORTED;
        }

        public boolean isSupported() {
            return this == SUPPORTED;
        }

        /**
         * Same answer as isSupported.
         */
        public boolean isTextureSupported() {
            return isSupported();
        }
    }

    /**
     * The extra JSON stored with every color row. Keys: gloss, shimmer_color, is_shimmer,
     * shimmer_intensity, engine_color, shine_intensity, hair_dye_mode, and for level colors also
     * level_intensity and level_value.
     */
    public static final class ColorData {

        private ColorData() {
        }

        /**
         * Wraps one JSONObject; every value is stored as a string, numbers included, so readers
         * parse them back (PaletteColor uses toIntOrDefault).
         */
        public static final class ExtraJson {
            private final JSONObject json;

            private ExtraJson(JSONObject json) {
                this.json = json;
            }

            /**
             * Every one of the seven keys is always written, and a null argument is written as "",
             * so a reader never sees the key missing.
             */
            public static ExtraJson create(String gloss, String shimmerColor, String isShimmer, String shimmerIntensity,
                                           String engineColor, String shineIntensity, String hairDyeMode) {
                JSONObject json = new JSONObject();
                put(json, "gloss", gloss);
                put(json, "shimmer_color", shimmerColor);
                put(json, "is_shimmer", isShimmer);
                put(json, "shimmer_intensity", shimmerIntensity);
                put(json, "engine_color", engineColor);
                put(json, "shine_intensity", shineIntensity);
                put(json, "hair_dye_mode", hairDyeMode);
                return new ExtraJson(json);
            }

            /**
             * Writes is_shimmer as "false" and both intensities as "-1"; the other keys are "".
             */
            public static ExtraJson createDefault() {
                return create("", "", String.valueOf(false), String.valueOf(-1), "", String.valueOf(-1), "");
            }

            /**
             * Writes gloss and shimmer_color as "" and then adds the two level keys. Example:
             * levelIntensity 40 gives "level_intensity":"40", which PaletteColor reads into its
             * transparency.
             */
            public static ExtraJson createLevel(int levelIntensity, int levelValue, boolean isShimmer, int shimmerIntensity,
                                                String engineColor, int shineIntensity, String hairDyeMode) {
                ExtraJson extra = create("", "", String.valueOf(isShimmer), String.valueOf(shimmerIntensity),
                        engineColor, String.valueOf(shineIntensity), hairDyeMode);
                put(extra.json, "level_intensity", String.valueOf(levelIntensity));
                put(extra.json, "level_value", String.valueOf(levelValue));
                return extra;
            }

            /**
             * The engine color as stored: trimmed, "" for null.
             */
            public static String formatEngineColor(String engineColor) {
                // Only trims; letter case is kept.
                return engineColor == null ? "" : engineColor.trim();
            }

            /**
             * The keys passed here are all literals and the values strings, so the checked
             * JSONException is rethrown as an unchecked one, which keeps the factory methods free
             * of throws clauses.
             */
            private static void put(JSONObject json, String key, String value) {
                try {
                    json.put(key, value == null ? "" : value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public String toString() {
                // This text is what a color row stores as its extra data.
                return json.toString();
            }
        }
    }

    /**
     * The extra data of template components; same keys as {@link ColorData.ExtraJson}.
     */
    public static final class ExtraData {

        private ExtraData() {
        }

        /**
         * Same output as ColorData.ExtraJson.create for the same arguments.
         */
        public static final class Factory {

            private Factory() {
            }

            public static ColorData.ExtraJson create(String gloss, String shimmerColor, String isShimmer, String shimmerIntensity,
                                                     String engineColor, String shineIntensity, String hairDyeMode) {
                return ColorData.ExtraJson.create(gloss, shimmerColor, isShimmer, shimmerIntensity, engineColor, shineIntensity, hairDyeMode);
            }
        }
    }

    /**
     * One color of a make-up effect. The color is an RGB int (alpha ignored); intensities are
     * 0..100.
     */
    public static class MakeupColor {
        /**
         * Fields are package-private so PaletteColor, in this file, can set them directly after
         * the base constructor has filled defaults.
         */
        int color;
        int intensity;
        int shimmerColor;
        int shimmerIntensity;
        int shimmerGranularity;
        int transparency;
        int glossColor;
        int glossIntensity;
        int glossSize;
        String hairDyeMode;
        /**
         * -1 means none; the ten-argument constructor leaves gloss and shine at -1, and only the
         * copy constructor and PaletteColor change them.
         */
        int gloss = -1;
        int shine = -1;
        int contrast;
        /**
         * Null unless copied from a color that has them; the copy gets its own array.
         */
        int[] skinToneIntensities;
        boolean highlighted;

        /**
         * Defaults: intensity 0, shimmer color 0, shimmer intensity -1, shimmer granularity -1,
         * transparency 0, gloss color 0, gloss intensity -1, gloss size -1 and an empty hair dye
         * mode.
         */
        public MakeupColor(int color) {
            this(color, 0, 0, -1, -1, 0, 0, -1, -1, "");
        }

        public MakeupColor(int color, int intensity, int shimmerColor, int shimmerIntensity, int shimmerGranularity,
                           int transparency, int glossColor, int glossIntensity, int glossSize, String hairDyeMode) {
            this.color = color;
            this.intensity = intensity;
            this.shimmerColor = shimmerColor;
            this.shimmerIntensity = shimmerIntensity;
            this.shimmerGranularity = shimmerGranularity;
            this.transparency = transparency;
            this.glossColor = glossColor;
            this.glossIntensity = glossIntensity;
            this.glossSize = glossSize;
            // Stored as "" for null, so getHairDyeModeName never returns null.
            this.hairDyeMode = hairDyeMode == null ? "" : hairDyeMode;
        }

        public MakeupColor(MakeupColor other) {
            this(other.color, other.intensity, other.shimmerColor, other.shimmerIntensity, other.shimmerGranularity,
                    other.transparency, other.glossColor, other.glossIntensity, other.glossSize, other.hairDyeMode);
            // gloss, shine, contrast, the skin tone array and highlighted are not in the
            // ten-argument list, so they are copied here.
            this.gloss = other.gloss;
            this.shine = other.shine;
            this.contrast = other.contrast;
            // The array is cloned so changing the copy's values does not change the original's.
            this.skinToneIntensities = other.skinToneIntensities == null ? null : other.skinToneIntensities.clone();
            this.highlighted = other.highlighted;
        }

        /**
         * Whether this color is the one shown as selected among its palette's colors.
         */
        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public int getColor() {
            return color;
        }

        /**
         * Example: color 0xFF8800 gives red 255, green 136 and blue 0; any alpha bits above are
         * dropped by the mask.
         */
        public int getRed() {
            return (color >> 16) & 0xFF;
        }

        public int getGreen() {
            return (color >> 8) & 0xFF;
        }

        public int getBlue() {
            return color & 0xFF;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShimmerColor() {
            return shimmerColor;
        }

        public int getShimmerIntensity() {
            return shimmerIntensity;
        }

        public int getShimmerGranularity() {
            return shimmerGranularity;
        }

        public int getTransparency() {
            return transparency;
        }

        public int getGlossColor() {
            return glossColor;
        }

        public int getGlossIntensity() {
            return glossIntensity;
        }

        public int getGlossSize() {
            return glossSize;
        }

        /**
         * The hair dye mode the color is drawn with: "salon" and "ombre" (any case) name theirs,
         * anything else is the normal mode.
         */
        public UIHairDyeMode getHairDyeMode() {
            // Example: "Salon" and "SALON" both give the salon mode; "", null or any other word
            // give the normal mode.
            if ("salon".equalsIgnoreCase(hairDyeMode)) {
                return UIHairDyeMode.HAIR_DYE_SALON_MODE;
            }
            if ("ombre".equalsIgnoreCase(hairDyeMode)) {
                return UIHairDyeMode.HAIR_DYE_OMBRE_MODE;
            }
            return UIHairDyeMode.HAIR_DYE_NORMAL_MODE;
        }

        public String getHairDyeModeName() {
            return hairDyeMode;
        }

        /**
         * The gloss strength of a lip color (-1 when the color has none).
         */
        public int getGloss() {
            return gloss;
        }

        /**
         * The shine strength of a lip or hair color (-1 when the color has none).
         */
        public int getShine() {
            return shine;
        }

        public int getContrast() {
            return contrast;
        }

        /**
         * Per-tone intensities of a skin color; null when the color has none.
         */
        public int[] getSkinToneIntensities() {
            return skinToneIntensities;
        }

        /**
         * Equal when color and intensity are equal; transparency and shimmer are not compared.
         */
        @Override
        public boolean equals(Object o) {
            // Subclasses inherit this, so a Color and a PaletteColor with the same color and
            // intensity are equal; colorIntensity, guid and extra are not compared either.
            if (this == o) {
                return true;
            }
            if (!(o instanceof MakeupColor)) {
                return false;
            }
            MakeupColor other = (MakeupColor) o;
            return color == other.color && intensity == other.intensity;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal colors hash alike. Example: color 0x10
            // and intensity 5 give 31 × 16 + 5 = 501.
            return 31 * color + intensity;
        }

        @Override
        public String toString() {
            // Alpha is masked off before formatting. Example: 0xFFFF8800 with intensity 50 prints
            // "#FF8800/50".
            return String.format(Locale.US, "#%06X/%d", color & 0xFFFFFF, intensity);
        }
    }

    /**
     * A color as an effect applies it: a make-up color with the intensity chosen for this use and
     * the palette's own color intensity.
     */
    public static class Color extends MakeupColor {
        /**
         * -1 means no color intensity was set.
         */
        private int colorIntensity = -1;

        public Color(int color) {
            super(color);
        }

        /**
         * colorIntensity is taken over only from another Color; from a plain MakeupColor or a
         * PaletteColor it stays -1.
         */
        public Color(MakeupColor other) {
            super(other);
            if (other instanceof Color) {
                colorIntensity = ((Color) other).colorIntensity;
            }
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public void setColorIntensity(int colorIntensity) {
            this.colorIntensity = colorIntensity;
        }
    }

    /**
     * A palette color as read from a ColorInfo row.
     */
    public static class PaletteColor extends MakeupColor {
        private final String guid;
        private final String extra;

        /**
         * The base constructor fills the defaults first; values found in the extra JSON then
         * overwrite them one by one.
         */
        public PaletteColor(String guid, int color, int intensity, String extra) {
            super(color);
            this.guid = guid == null ? "" : guid;
            this.extra = extra == null ? "" : extra;
            // Set directly because the one-argument base constructor leaves intensity at 0.
            this.intensity = intensity;
            // guid, extra and intensity are assigned before this block, so they survive even when
            // the extra text is malformed JSON.
            try {
                // A null or empty extra is parsed as "{}", so every key below is missing and keeps
                // its default.
                JSONObject json = new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra);
                // -1 is the default handed to toIntOrDefault, matching the none value of getGloss
                // and getShine.
                this.gloss = TemplateConsts.toIntOrDefault(json.optString("gloss"), -1);
                this.shimmerIntensity = TemplateConsts.toIntOrDefault(json.optString("shimmer_intensity"), -1);
                this.shine = TemplateConsts.toIntOrDefault(json.optString("shine_intensity"), -1);
                // optString gives "" for a missing key, so hairDyeMode stays non-null.
                this.hairDyeMode = json.optString("hair_dye_mode");
                String shimmerColor = json.optString("shimmer_color");
                // Only a non-empty value is parsed; otherwise the shimmer color stays 0 from the
                // base constructor.
                if (!TextUtils.isEmpty(shimmerColor)) {
                    this.shimmerColor = parseRgb(shimmerColor);
                }
                // Only level colors carry this key (ExtraJson.createLevel writes it); in other
                // colors transparency stays 0. Example: "level_intensity":"40" gives transparency
                // 40.
                if (json.has("level_intensity")) {
                    this.transparency = TemplateConsts.toIntOrDefault(json.optString("level_intensity"), 0);
                }
            } catch (JSONException ignored) {
                // A color with unreadable extra data keeps its defaults.
            }
        }

        public String getGuid() {
            return guid;
        }

        public String getExtra() {
            return extra;
        }

        /**
         * The extra text is parsed again on each call; only "true" in any case counts. Example:
         * createDefault writes "false", so such a color gives false.
         */
        public boolean isShimmer() {
            try {
                return "true".equalsIgnoreCase(new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra).optString("is_shimmer"));
            } catch (JSONException e) {
                return false;
            }
        }

        /**
         * "RRGGBB", "#RRGGBB" or "AARRGGBB" to an RGB int; anything else gives 0.
         */
        public static int parseRgb(String hex) {
            if (hex == null) {
                return 0;
            }
            // Surrounding spaces are ignored.
            String h = hex.trim();
            if (h.startsWith("#")) {
                h = h.substring(1);
            }
            // Keeps the last six digits, which drops an alpha prefix. Example: "80FF8800" becomes
            // "FF8800".
            if (h.length() > 6) {
                h = h.substring(h.length() - 6);
            }
            try {
                // Example: "#FF8800" gives 0xFF8800; a short value such as "F80" is read as the
                // number 0xF80, not expanded. Empty text, such as a lone "#", throws here and
                // gives 0.
                return Integer.parseInt(h, 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Thin aliases of ColorData.ExtraJson. empty writes all seven keys as "", unlike
         * ExtraJson.createDefault, which writes "false" and "-1" for some of them.
         */
        public static final class Extra {

            private Extra() {
            }

            public static ColorData.ExtraJson empty() {
                return ColorData.ExtraJson.create("", "", "", "", "", "", "");
            }

            public static ColorData.ExtraJson fromStrings(String gloss, String shimmerColor, String isShimmer, String shimmerIntensity,
                                                          String engineColor, String shineIntensity, String hairDyeMode) {
                return ColorData.ExtraJson.create(gloss, shimmerColor, isShimmer, shimmerIntensity, engineColor, shineIntensity, hairDyeMode);
            }

            public static ColorData.ExtraJson fromValues(int levelIntensity, int levelValue, boolean isShimmer, int shimmerIntensity,
                                                         String engineColor, int shineIntensity, String hairDyeMode) {
                return ColorData.ExtraJson.createLevel(levelIntensity, levelValue, isShimmer, shimmerIntensity, engineColor, shineIntensity, hairDyeMode);
            }

            /**
             * Same result as ColorData.ExtraJson.formatEngineColor.
             */
            public static String normalizeEngineColor(String engineColor) {
                return ColorData.ExtraJson.formatEngineColor(engineColor);
            }
        }
    }

    /**
     * What every palette has: a guid and a number of colors.
     */
    public static class PaletteInfo {
        /**
         * A shared instance with guid "" and no colors.
         */
        public static final PaletteInfo EMPTY = new PaletteInfo("", 0);

        final String guid;
        int colorCount;

        /**
         * Package-private, so only types in this package create palette infos; a null guid becomes
         * "".
         */
        PaletteInfo(String guid, int colorCount) {
            this.guid = guid == null ? "" : guid;
            this.colorCount = colorCount;
        }

        public String getGuid() {
            return guid;
        }

        /**
         * Same value as getGuid.
         */
        public String getId() {
            return guid;
        }

        public int getColorCount() {
            return colorCount;
        }
    }

    /**
     * A palette with its display data. Colors are loaded lazily (PanelDataCenter.getPaletteItems).
     */
    public static class Palette extends PaletteInfo {
        /**
         * Shared instances with mode UNDEFINED and source DEFAULT; anything set on them through
         * the setters below is seen by every user of the constant.
         */
        public static final Palette DEFAULT = new Palette("default_palette", "", 0, new TemplateData(), "", "",
                SourceType.DEFAULT, 0f, Boolean.FALSE, "", "", BeautyMode.UNDEFINED);
        public static final Palette DEFAULT_SECONDARY = new Palette("default_secondary_palette", "", 0, new TemplateData(), "", "",
                SourceType.DEFAULT, 0f, Boolean.FALSE, "", "", BeautyMode.UNDEFINED);

        private final String category;
        private final int order;
        private final TemplateData data;
        private final String defaultEffect;
        private final String recentEffect;
        private final SourceType sourceType;
        private final float diff;
        private final Boolean custom;
        private final String productId;
        private final String externalLink;
        private final BeautyMode beautyMode;
        private String skuGuid;
        private String colorNumber = "";
        private List<PaletteColor> colors = Collections.emptyList();

        /**
         * productId is the SKU guid the palette belongs to.
         */
        public Palette(String guid, String category, int order, TemplateData data, String defaultEffect, String recentEffect,
                       SourceType sourceType, float diff, Boolean custom, String productId, String externalLink, BeautyMode beautyMode) {
            // colorCount starts at 0 and changes only through setColorCount or a non-empty
            // setColors.
            super(guid, 0);
            this.category = category;
            this.order = order;
            this.data = data;
            this.defaultEffect = defaultEffect;
            this.recentEffect = recentEffect;
            this.sourceType = sourceType;
            this.diff = diff;
            this.custom = custom;
            this.productId = productId == null ? "" : productId;
            this.externalLink = externalLink;
            this.beautyMode = beautyMode;
            // Starts equal to productId and can later be changed alone through setSkuGuid, while
            // productId stays fixed.
            this.skuGuid = this.productId;
        }

        public String getCategory() {
            return category;
        }

        public int getOrder() {
            return order;
        }

        public TemplateData getData() {
            return data;
        }

        public String getName() {
            // The display text of the template data; "" when there is no data.
            return data == null ? "" : data.getText();
        }

        public String getDefaultEffect() {
            return defaultEffect;
        }

        public String getRecentEffect() {
            return recentEffect;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public float getDiff() {
            return diff;
        }

        public Boolean isCustom() {
            // Returned as passed to the constructor, which does not replace null, so this can be
            // null.
            return custom;
        }

        public String getProductId() {
            return productId;
        }

        public String getExternalLink() {
            return externalLink;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public void setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid == null ? "" : skuGuid;
        }

        public String getColorNumber() {
            return colorNumber;
        }

        public void setColorNumber(String colorNumber) {
            this.colorNumber = colorNumber == null ? "" : colorNumber;
        }

        public void setColorCount(int colorCount) {
            this.colorCount = colorCount;
        }

        public List<PaletteColor> getColors() {
            return colors;
        }

        /**
         * A null list becomes an empty one.
         */
        public void setColors(List<PaletteColor> colors) {
            this.colors = colors == null ? Collections.<PaletteColor>emptyList() : colors;
            // The count follows only a non-empty list. Example: after setColorCount(3),
            // setColors(empty) leaves no colors and a count of 3.
            if (!this.colors.isEmpty()) {
                this.colorCount = this.colors.size();
            }
        }
    }

    /**
     * A name in the template's languages (the JSON of LocalizedNames / TemplateData).
     */
    public static final class LocalizedName {
        private final String json;

        public LocalizedName(String json) {
            // A null name is kept as "", so getText always has a string to read.
            this.json = json == null ? "" : json;
        }

        /**
         * The name in the device language, else the default ("def") one, else the English one.
         */
        public String getText() {
            // The device locale is read on each call, so the text follows a language change.
            return TemplateConsts.localizedText(json, Locale.getDefault());
        }

        public String getJson() {
            return json;
        }
    }

    /**
     * The answer of Pattern.getNormalType.
     */
    public enum NormalType {
        YES,
        NO
    }

    /**
     * How an eyebrow pattern is drawn; the value is the engine's eyebrow mode.
     */
    public enum EyebrowMode {
        /**
         * The values 0, 1 and 2 are given explicitly, so the native mode does not depend on
         * constant order.
         */
        ORIGINAL(0, "original"),
        NORMAL(1, "art"),
        MODE_3D(2, "3d");

        private final int value;
        private final String key;

        EyebrowMode(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public int getValue() {
            return value;
        }

        public UIEyebrowMode toNativeMode() {
            // swigToEnum looks up the native constant with this int value.
            return UIEyebrowMode.swigToEnum(value);
        }

        /**
         * "original", "normal", "3d" (any case); anything else gives NORMAL.
         */
        public static EyebrowMode fromString(String key) {
            // The trimmed key, null treated as "", is compared with each key in any case. Example:
            // " 3D " gives MODE_3D and "art" gives NORMAL; anything unknown also gives NORMAL.
            for (EyebrowMode mode : values()) {
                if (mode.key.equalsIgnoreCase(key == null ? "" : key.trim())) {
                    return mode;
                }
            }
            return NORMAL;
        }
    }

    public static final class EyebrowInfo {
        private final EyebrowMode mode;
        private final EyebrowMode mode3d;

        public EyebrowInfo(String mode, String mode3d) {
            // fromString never returns null, so mode is always set.
            this.mode = EyebrowMode.fromString(mode);
            // An empty or null 3D mode leaves mode3d null, so getEyebrowMode falls back to the 2D
            // mode. Example: ("original", "") gives native value 0; ("original", "3d") gives 2.
            this.mode3d = TextUtils.isEmpty(mode3d) ? null : EyebrowMode.fromString(mode3d);
        }

        /**
         * The 2D eyebrow mode of the pattern.
         */
        public UIEyebrowMode getMode() {
            return mode.toNativeMode();
        }

        /**
         * The mode the engine applies: the 3D one when the pattern has one, else the 2D one.
         */
        public UIEyebrowMode getEyebrowMode() {
            return (mode3d != null ? mode3d : mode).toNativeMode();
        }

        /**
         * The Java-side 2D mode, not the native one.
         */
        public EyebrowMode getModel() {
            return mode;
        }
    }

    /**
     * The lipstick finish a pattern prescribes; the value is the engine's lipstick type.
     */
    public enum LipstickType {
        /**
         * NONE and MATTE share value 0, so both give the same native type.
         */
        NONE(0, ""),
        MATTE(0, "matte"),
        GLOSS(1, "gloss"),
        SHIMMER(2, "shimmer"),
        SHEER(3, "sheer"),
        METALLIC(4, "metallic");

        private final int value;
        private final String key;

        LipstickType(int value, String key) {
            this.value = value;
            this.key = key;
        }

        public VN_LipStick_Type toNativeType() {
            return VN_LipStick_Type.swigToEnum(value);
        }

        public static LipstickType fromString(String key) {
            // NONE is listed first with the empty key, so null, "" and unknown keys all give NONE.
            String k = key == null ? "" : key.trim();
            for (LipstickType type : values()) {
                if (type.key.equalsIgnoreCase(k)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public static final class LipstickInfo {
        private final LipstickType lipstickType;

        public LipstickInfo(LipstickType lipstickType) {
            this.lipstickType = lipstickType;
        }

        public LipstickType getLipstickType() {
            return lipstickType;
        }
    }

    /**
     * Gloss style of a two-color lipstick; the native style is its index.
     */
    public enum GlossStyle {
        /**
         * The native style is the ordinal, so NONE is 0, CENTER 1 and FULL 2; reordering the
         * constants changes what the engine gets.
         */
        NONE,
        CENTER,
        FULL;

        public int getNativeStyle() {
            return ordinal();
        }
    }

    /**
     * How a lipstick palette is drawn: finish, feather and transparency, and which palette colors
     * are the base and the highlight.
     */
    public static final class LipstickStyle {
        /**
         * No finish, feather 0, transparency 0, the first two palette colors as base and
         * highlight, and no gloss style.
         */
        public static final LipstickStyle DEFAULT = new LipstickStyle(LipstickType.NONE, 0, 0);

        private final LipstickType type;
        private final int feather;
        private final int transparency;
        private final int baseColorIndex;
        private final int highlightColorIndex;
        private final GlossStyle glossStyle;

        public LipstickStyle(LipstickType type, int feather, int transparency) {
            // Takes palette color 0 as the base and color 1 as the highlight.
            this(type, feather, transparency, 0, 1, GlossStyle.NONE);
        }

        public LipstickStyle(LipstickType type, int feather, int transparency, int baseColorIndex, int highlightColorIndex, GlossStyle glossStyle) {
            // Null type and null gloss style become NONE.
            this.type = type == null ? LipstickType.NONE : type;
            this.feather = feather;
            this.transparency = transparency;
            this.baseColorIndex = baseColorIndex;
            this.highlightColorIndex = highlightColorIndex;
            this.glossStyle = glossStyle == null ? GlossStyle.NONE : glossStyle;
        }

        public LipstickType getType() {
            return type;
        }

        public int getFeather() {
            return feather;
        }

        public int getTransparency() {
            return transparency;
        }

        public int getBaseColorIndex() {
            return baseColorIndex;
        }

        public int getHighlightColorIndex() {
            return highlightColorIndex;
        }

        public GlossStyle getGlossStyle() {
            return glossStyle;
        }
    }

    /**
     * Thickness, smoothness and feather of a lip liner pattern.
     */
    public static final class Line {
        private final int thickness;
        private final int smoothness;
        private final int feather;

        /**
         * Holds the three values as given; no range is checked.
         */
        public Line(int thickness, int smoothness, int feather) {
            this.thickness = thickness;
            this.smoothness = smoothness;
            this.feather = feather;
        }

        public int getThickness() {
            return thickness;
        }

        public int getSmoothness() {
            return smoothness;
        }

        public int getFeather() {
            return feather;
        }
    }

    /**
     * A pattern (the shape an effect is drawn with) as stored in PatternInfo.
     */
    public static class Pattern {
        private final String guid;
        private final BeautyMode beautyMode;
        private final LocalizedName localizedName;
        private final String thumbnail;
        private final SourceType sourceType;
        private final String skuGuid;
        private final TextureSupportedMode textureSupportedMode;
        private final EyebrowInfo eyebrowInfo;
        private final LipstickInfo lipstickInfo;
        private final boolean faceArtLayer2;
        private final int positions;

        /**
         * Null inputs become "", UNDEFINED, UNSUPPORTED or a default EyebrowInfo; sourceType and
         * lipstickInfo are kept as given and may stay null.
         */
        public Pattern(String guid, BeautyMode beautyMode, String nameJson, String thumbnail, SourceType sourceType, String skuGuid,
                       TextureSupportedMode textureSupportedMode, EyebrowInfo eyebrowInfo, LipstickInfo lipstickInfo,
                       boolean faceArtLayer2, int positions) {
            this.guid = guid == null ? "" : guid;
            this.beautyMode = beautyMode == null ? BeautyMode.UNDEFINED : beautyMode;
            // The name is kept as JSON; the text is resolved only when getText is called.
            this.localizedName = new LocalizedName(nameJson);
            this.thumbnail = thumbnail == null ? "" : thumbnail;
            this.sourceType = sourceType;
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.textureSupportedMode = textureSupportedMode == null ? TextureSupportedMode.UNSUPPORTED : textureSupportedMode;
            // The default EyebrowInfo has mode NORMAL and no 3D mode.
            this.eyebrowInfo = eyebrowInfo == null ? new EyebrowInfo("", "") : eyebrowInfo;
            this.lipstickInfo = lipstickInfo;
            this.faceArtLayer2 = faceArtLayer2;
            this.positions = positions;
        }

        public String getGuid() {
            return guid;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public LocalizedName getLocalizedName() {
            return localizedName;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public TextureSupportedMode getTextureSupportedMode() {
            return textureSupportedMode;
        }

        /**
         * A face-art pattern is drawn with plain masks (YES) unless it supports a texture or is the
         * second face-art layer.
         */
        public NormalType getNormalType() {
            // The beauty mode is not checked here. Example: a SUPPORTED texture gives NO; an
            // unsupported, first-layer pattern gives YES.
            return textureSupportedMode.isSupported() || faceArtLayer2 ? NormalType.NO : NormalType.YES;
        }

        public EyebrowInfo getEyebrowInfo() {
            return eyebrowInfo;
        }

        /**
         * Null when the pattern prescribes no lipstick finish.
         */
        public LipstickInfo getLipstickInfo() {
            return lipstickInfo;
        }

        public int getPositions() {
            return positions;
        }
    }

    /**
     * One mask image of a pattern, with the anchor points and tuning values of its profile.
     */
    public static class Mask {

        public enum Position {
            NONE, UPPER, LOWER, LEFT, RIGHT, CONTOUR, HIGHLIGHT;

            /**
             * Matches the constant name trimmed and in any case; empty or unknown values give
             * NONE.
             */
            public static Position fromString(String value) {
                if (!TextUtils.isEmpty(value)) {
                    for (Position position : values()) {
                        if (position.name().equalsIgnoreCase(value.trim())) {
                            return position;
                        }
                    }
                }
                return NONE;
            }
        }

        public enum EyeShadowSide {
            BOTH, LEFT, RIGHT;

            /**
             * Empty or unknown values give BOTH.
             */
            public static EyeShadowSide fromString(String value) {
                if (!TextUtils.isEmpty(value)) {
                    for (EyeShadowSide side : values()) {
                        if (side.name().equalsIgnoreCase(value.trim())) {
                            return side;
                        }
                    }
                }
                return BOTH;
            }
        }

        public enum FaceContourLayerType {
            HIGHLIGHT, CONTOUR
        }

        private final String guid;
        private final int index;
        private final String maskPath;
        /**
         * Parsed once; every getter below reads its key from this object on each call.
         */
        private final JSONObject profile;

        public Mask(String guid, int index, String maskPath, String profileJson) {
            this.guid = guid == null ? "" : guid;
            this.index = index;
            this.maskPath = maskPath == null ? "" : maskPath;
            JSONObject json;
            try {
                // A null or empty profile parses as "{}"; malformed text is replaced by an empty
                // object, so every getter falls back to its default.
                json = new JSONObject(TextUtils.isEmpty(profileJson) ? "{}" : profileJson);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            this.profile = json;
        }

        public Mask(MaskInfo info) {
            // Only the first mask path is used; a mask index that toIntOrDefault cannot read gives
            // 0.
            this(info.getPatternGuid(), TemplateConsts.toIntOrDefault(info.getMaskIndex(), 0),
                    info.getMasks().isEmpty() ? "" : info.getMasks().get(0), info.getProfile());
        }

        public String getGuid() {
            return guid;
        }

        public int getIndex() {
            return index;
        }

        public String getMaskPath() {
            return maskPath;
        }

        public String getProfile() {
            // Serializes the parsed object again, so malformed input comes back as "{}" and the
            // text can differ from what was stored.
            return profile.toString();
        }

        public Position getPosition() {
            // A missing key reads as "" and gives NONE.
            return Position.fromString(profile.optString("position"));
        }

        public EyeShadowSide getEyeShadowSide() {
            return EyeShadowSide.fromString(profile.optString("eyeshadowside"));
        }

        /**
         * The anchor point of the mask: its left eye corner (eyeleft).
         */
        public Point getAnchorPoint() {
            // Reads the same key as getLeftCorner, so both return the same point.
            return pointOf("eyeleft");
        }

        /**
         * The eye corner points the mask is fitted to (eyeleft, eyetop, eyebottom, eyeright).
         */
        public Point getLeftCorner() {
            return pointOf("eyeleft");
        }

        public Point getLeftUpper() {
            return pointOf("eyetop");
        }

        public Point getLeftDown() {
            return pointOf("eyebottom");
        }

        public Point getRightCorner() {
            return pointOf("eyeright");
        }

        /**
         * The iris image of an eye-contact mask (imagesrc), else the mask image.
         */
        public String getIrisPath() {
            return pathOr("imagesrc");
        }

        /**
         * The background image of a two-layer mask (shapesrc), else the mask image.
         */
        public String getBackgroundPath() {
            return pathOr("shapesrc");
        }

        /**
         * The highlight image of a two-layer mask (secondsrc), else the mask image.
         */
        public String getHighlightMaskPath() {
            return pathOr("secondsrc");
        }

        /**
         * Falls back to the mask image when decoding gives a null or empty path.
         */
        private String pathOr(String key) {
            String path = TemplatePaths.decode(profile.optString(key));
            return TextUtils.isEmpty(path) ? maskPath : path;
        }

        /**
         * The nine triangle getters read three point triples: brow head, top and tail, then the
         * basic brow points, then the basic eye points.
         */
        public Point getFirstTriangleLowerLeft() {
            return pointOf("browhead");
        }

        public Point getFirstTriangleUpperLeft() {
            return pointOf("browtop");
        }

        public Point getFirstTriangleUpperRight() {
            return pointOf("browtail");
        }

        public Point getSecondTriangleLowerLeft() {
            return pointOf("basicbrowhead");
        }

        public Point getSecondTriangleUpperLeft() {
            return pointOf("basicbrowtop");
        }

        public Point getSecondTriangleUpperRight() {
            return pointOf("basicbrowtail");
        }

        public Point getThirdTriangleLowerLeft() {
            return pointOf("basiceyehead");
        }

        public Point getThirdTriangleUpperLeft() {
            return pointOf("basiceyetop");
        }

        public Point getThirdTriangleUpperRight() {
            return pointOf("basiceyetail");
        }

        /**
         * The curve values default to 0 when missing.
         */
        public int getAliasCurve0x() {
            return intOf("aliascurve0x", 0);
        }

        public int getAliasCurve0y() {
            return intOf("aliascurve0y", 0);
        }

        public int getAliasCurve1x() {
            return intOf("aliascurve1x", 0);
        }

        public int getAliasCurve1y() {
            return intOf("aliascurve1y", 0);
        }

        public int getAliasCurve2y() {
            return intOf("aliascurve2y", 0);
        }

        public int getSmoothCurve0x() {
            return intOf("smoothcurve0x", 0);
        }

        public int getSmoothCurve0y() {
            return intOf("smoothcurve0y", 0);
        }

        public int getLightness() {
            return intOf("lightness", 0);
        }

        public int getSaturation() {
            return intOf("saturation", 0);
        }

        public int getDarkness() {
            return intOf("darkness", 0);
        }

        public int getCoverage() {
            return intOf("coverage", 0);
        }

        public int getSoftness() {
            return intOf("softness", 0);
        }

        /**
         * Unlike the other tuning values, opacity defaults to 100. Example: no "opacity" key gives
         * 100; "opacity":"60" gives 60.
         */
        public int getOpacity() {
            return intOf("opacity", 100);
        }

        public int getTint() {
            return intOf("tint", 0);
        }

        public int getShade() {
            return intOf("shade", 0);
        }

        public boolean isMirrored() {
            // Only "true" in any case or exactly "1" count; "yes" gives false. A JSON boolean true
            // also reads as "true" through optString.
            return "true".equalsIgnoreCase(profile.optString("mirrored")) || "1".equals(profile.optString("mirrored"));
        }

        public boolean isFlipped() {
            return "true".equalsIgnoreCase(profile.optString("flipped")) || "1".equals(profile.optString("flipped"));
        }

        private int intOf(String key, int defaultValue) {
            return TemplateConsts.toIntOrDefault(profile.optString(key), defaultValue);
        }

        /**
         * A point written "x,y"; (0,0) when missing or unreadable.
         */
        private Point pointOf(String key) {
            // Example: "12,34" gives (12, 34); "12,34,56" ignores the third part; "12" has too few
            // parts and gives (0, 0).
            String value = profile.optString(key);
            if (!TextUtils.isEmpty(value)) {
                String[] parts = value.split(",");
                if (parts.length >= 2) {
                    return new Point(TemplateConsts.toIntOrDefault(parts[0], 0), TemplateConsts.toIntOrDefault(parts[1], 0));
                }
            }
            // A new Point on each call, so a caller can change it without touching the mask.
            return new Point(0, 0);
        }
    }

    public enum FoundationIntensityMode {
        NORMAL,
        LIGHT,
        FULL;

        /**
         * Trimmed, any case; empty or unknown values give NORMAL.
         */
        public static FoundationIntensityMode fromString(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (FoundationIntensityMode mode : values()) {
                    if (mode.name().equalsIgnoreCase(value.trim())) {
                        return mode;
                    }
                }
            }
            return NORMAL;
        }
    }

    /**
     * Foundation has no pattern of its own; its settings name this one.
     */
    public enum FoundationPattern {
        /**
         * The one id that foundation settings use as their pattern guid.
         */
        DEFAULT("foundation_default_pattern");

        private final String id;

        FoundationPattern(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Per-item data of an accessory SKU item.
     */
    public static final class ItemData {
        private final String guid;
        private final Config config;

        /**
         * The guid is kept as given, null included.
         */
        public ItemData(String guid, boolean enabled) {
            this.guid = guid;
            this.config = new Config(enabled);
        }

        public String getGuid() {
            return guid;
        }

        public Config getConfig() {
            return config;
        }

        public static final class Config {
            private final boolean enabled;

            /**
             * Package-private, so a Config is only made through ItemData.
             */
            Config(boolean enabled) {
                this.enabled = enabled;
            }

            public boolean isEnabled() {
                return enabled;
            }
        }
    }

    /**
     * A palette color picked by a pattern.
     */
    public static final class PatternInfo {
        private final String guid;
        private final String patternGuid;
        private final String paletteGuid;
        private final int colorIndex;

        private final int order;

        public PatternInfo(String guid, String patternGuid, String paletteGuid, int colorIndex) {
            // The order defaults to 0.
            this(guid, patternGuid, paletteGuid, colorIndex, 0);
        }

        public PatternInfo(String guid, String patternGuid, String paletteGuid, int colorIndex, int order) {
            this.guid = guid;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorIndex = colorIndex;
            this.order = order;
        }

        /**
         * The position of the pick among the picks of one pattern (mask order).
         */
        public int getOrder() {
            return order;
        }

        public String getGuid() {
            return guid;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public int getColorIndex() {
            return colorIndex;
        }
    }

    /**
     * An effect of a look as stored (EffectInfo row): what the look applies with one pattern.
     */
    public static class EffectInfo {
        final String id;
        final BeautyMode beautyMode;

        EffectInfo(String id, BeautyMode beautyMode) {
            // Null id becomes "" and null mode UNDEFINED.
            this.id = id == null ? "" : id;
            this.beautyMode = beautyMode == null ? BeautyMode.UNDEFINED : beautyMode;
        }

        /**
         * The key effects of one kind are grouped by: their beauty mode.
         */
        public Object getEffectId() {
            // Returns the mode, not getId, so two effects of the same mode share a key while their
            // ids differ.
            return beautyMode;
        }

        public String getId() {
            return id;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }
    }

    /**
     * An effect of a look, as the look lists it.
     */
    public interface LookEffect {
        BeautyMode getBeautyMode();

        String getPatternGuid();

        List<String> getPaletteGuids();

        String getSkuGuid();

        ItemSubType getItemSubType();
    }

    /**
     * One effect of a look: its mode, the pattern and palettes it uses and the SKU they belong to.
     */
    public static class EffectMetadata extends EffectInfo implements LookEffect {
        private final List<String> paletteGuids;
        private final String patternGuid;
        private final String skuGuid;
        private final ItemSubType itemSubType;

        public EffectMetadata(BeautyMode beautyMode, String id, List<String> paletteGuids, String patternGuid, String skuGuid,
                              ItemSubType itemSubType) {
            super(id, beautyMode);
            // The given list is kept as it is, not copied; null becomes an empty list.
            this.paletteGuids = paletteGuids == null ? Collections.<String>emptyList() : paletteGuids;
            this.patternGuid = patternGuid == null ? "" : patternGuid;
            this.skuGuid = skuGuid == null ? "" : skuGuid;
            this.itemSubType = itemSubType == null ? ItemSubType.NONE : itemSubType;
        }

        @Override
        public List<String> getPaletteGuids() {
            return paletteGuids;
        }

        @Override
        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            // The first palette guid, or "" when the effect has none.
            return paletteGuids.isEmpty() ? "" : paletteGuids.get(0);
        }

        @Override
        public String getSkuGuid() {
            return skuGuid;
        }

        @Override
        public ItemSubType getItemSubType() {
            return itemSubType;
        }
    }

    /**
     * A reference to one stored effect of a look.
     */
    public static final class Effect {
        private final String lookGuid;
        private final String effectId;

        public Effect(String lookGuid, String effectId) {
            this.lookGuid = lookGuid;
            this.effectId = effectId;
        }

        public String getLookGuid() {
            return lookGuid;
        }

        public String getEffectId() {
            return effectId;
        }
    }

    /**
     * Eyebrow tuning of a look effect; -1000 (softness -1) means "take the mask's value".
     */
    public static final class EyebrowParams {
        /**
         * Every tuning value is -1000 and softness -1, so each one is taken from the mask.
         */
        public static final EyebrowParams NONE = new EyebrowParams(-1000, -1000, -1000, -1000, -1);

        private final int lightness;
        private final int saturation;
        private final int darkness;
        private final int coverage;
        private final int softness;

        public EyebrowParams(int lightness, int saturation, int darkness, int coverage, int softness) {
            this.lightness = lightness;
            this.saturation = saturation;
            this.darkness = darkness;
            this.coverage = coverage;
            this.softness = softness;
        }

        public int getLightness() {
            return lightness;
        }

        public int getSaturation() {
            return saturation;
        }

        public int getDarkness() {
            return darkness;
        }

        public int getCoverage() {
            return coverage;
        }

        public int getSoftness() {
            return softness;
        }
    }

    /**
     * One effect of a look with its colors resolved, as MakeupState builds settings from it.
     */
    public static final class EffectEntry {
        private final String guid;
        private final BeautyMode effectType;
        private final String patternId;
        private final String paletteId;
        private final String styleId;
        private final List<MakeupColor> colors;
        private final int colorIndex;
        private final int maskIndex;
        private final int paletteIndex;
        private final int level;
        private final FoundationIntensityMode intensityMode;
        private final int sizeStrength;
        private final int softness;
        private final EyebrowParams eyebrowParams;
        private final PackInfo.Style packStyle;

        public EffectEntry(String guid, BeautyMode effectType, String patternId, String paletteId, String styleId,
                           List<MakeupColor> colors, int colorIndex, int maskIndex, int paletteIndex, int level,
                           FoundationIntensityMode intensityMode, int sizeStrength, int softness, EyebrowParams eyebrowParams,
                           PackInfo.Style packStyle) {
            this.guid = guid == null ? "" : guid;
            this.effectType = effectType == null ? BeautyMode.UNDEFINED : effectType;
            this.patternId = patternId == null ? "" : patternId;
            this.paletteId = paletteId == null ? "" : paletteId;
            this.styleId = styleId == null ? "" : styleId;
            // A null list becomes a new, modifiable ArrayList.
            this.colors = colors == null ? new ArrayList<MakeupColor>() : colors;
            this.colorIndex = colorIndex;
            this.maskIndex = maskIndex;
            this.paletteIndex = paletteIndex;
            this.level = level;
            // A null intensity mode becomes NORMAL.
            this.intensityMode = intensityMode == null ? FoundationIntensityMode.NORMAL : intensityMode;
            this.sizeStrength = sizeStrength;
            this.softness = softness;
            this.eyebrowParams = eyebrowParams == null ? EyebrowParams.NONE : eyebrowParams;
            // Uses this.paletteId, already turned into "" for null, so this line must stay after
            // that assignment.
            this.packStyle = packStyle == null ? new PackInfo.Style(this.paletteId, 0, 0) : packStyle;
        }

        public String getGuid() {
            return guid;
        }

        public BeautyMode getEffectType() {
            return effectType;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public String getStyleId() {
            return styleId;
        }

        public List<MakeupColor> getColors() {
            return colors;
        }

        public int getColorCount() {
            // Counted from the list, so it changes if the list is changed.
            return colors.size();
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public int getMaskIndex() {
            return maskIndex;
        }

        public int getPaletteIndex() {
            return paletteIndex;
        }

        public int getLevel() {
            return level;
        }

        public FoundationIntensityMode getIntensityMode() {
            return intensityMode;
        }

        public int getSizeStrength() {
            return sizeStrength;
        }

        public int getSoftness() {
            return softness;
        }

        public EyebrowParams getEyebrowParams() {
            return eyebrowParams;
        }

        public PackInfo.Style getPackStyle() {
            return packStyle;
        }
    }

    /**
     * A look: a named set of effects. The effects are loaded on first use
     * (PanelDataCenter.getEffectsOfLook), which sets {@link #effectsLoaded}.
     */
    public static class Look {
        private final String guid;
        private final float version;
        private final String name;
        private final String thumbnail;
        private final SourceType sourceType;
        /**
         * Volatile because the effects are set after construction and may be read from another
         * thread.
         */
        private volatile List<EffectMetadata> effects = Collections.emptyList();
        public volatile boolean effectsLoaded;

        public Look(String guid, float version, String name, String thumbnail, SourceType sourceType) {
            this.guid = guid == null ? "" : guid;
            this.version = version;
            this.name = name == null ? "" : name;
            this.thumbnail = thumbnail == null ? "" : thumbnail;
            this.sourceType = sourceType;
        }

        public String getGuid() {
            return guid;
        }

        public String getLookId() {
            return guid;
        }

        public float getVersion() {
            return version;
        }

        public String getName() {
            return name;
        }

        public LocalizedName getLocalizedName() {
            // The name string is read as the JSON of a localized name; a new wrapper is made on
            // each call.
            return new LocalizedName(name);
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public List<EffectMetadata> getEffects() {
            return effects;
        }

        public void setEffects(List<EffectMetadata> effects) {
            // The list is written before the flag; with both fields volatile, a thread that sees
            // effectsLoaded true also sees this list. A null list still marks the look as loaded,
            // with no effects.
            this.effects = effects == null ? Collections.<EffectMetadata>emptyList() : effects;
            this.effectsLoaded = true;
        }
    }
}
