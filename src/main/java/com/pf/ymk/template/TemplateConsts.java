package com.pf.ymk.template;

import android.text.TextUtils;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Constants and small conversions of the template format (makeup_template.xml).
 */
public final class TemplateConsts {

    private TemplateConsts() {
    }

    /**
     * The section elements of makeup_template.xml, one per beauty mode that has SKUs.
     */
    public static final Iterable<String> sectionTags;

    static {
        List<String> tags = new ArrayList<>();
        for (BeautyMode mode : BeautyMode.values()) {
            if (mode.getFeatureType() != SkuBeautyMode.FeatureType.UNDEFINED && !tags.contains(mode.getSectionTag())) {
                tags.add(mode.getSectionTag());
            }
        }
        sectionTags = Collections.unmodifiableList(tags);
    }

    /**
     * The languages template names are written in; {@link #def} is the default text.
     */
    public enum LocaleEnum {
        def, enu, cht, chs, jpn, kor, deu, esp, fra, ita, plk, ptb, ptg, prt, rus, nld, idn, mys, tha, tur, fas;

        /**
         * The template language of a device locale; enu when there is none.
         */
        public static LocaleEnum fromLocale(Locale locale) {
            if (locale == null) {
                return enu;
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            switch (language) {
                case "en":
                    return enu;
                case "zh":
                    return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                            || "Hant".equals(locale.getScript()) ? cht : chs;
                case "ja":
                    return jpn;
                case "ko":
                    return kor;
                case "de":
                    return deu;
                case "es":
                    return esp;
                case "fr":
                    return fra;
                case "it":
                    return ita;
                case "pl":
                    return plk;
                case "pt":
                    return "BR".equals(country) ? ptb : ptg;
                case "ru":
                    return rus;
                case "nl":
                    return nld;
                case "in":
                case "id":
                    return idn;
                case "ms":
                    return mys;
                case "th":
                    return tha;
                case "tr":
                    return tur;
                case "fa":
                    return fas;
                default:
                    return enu;
            }
        }
    }

    /**
     * Where a pattern's masks sit; a pattern keeps the OR of its masks' flags.
     */
    public enum PatternPosition {
        NONE(0),
        UPPER(1),
        LOWER(1 << 1),
        LEFT(1 << 2),
        RIGHT(1 << 3),
        CONTOUR(1 << 4),
        HIGHLIGHT(1 << 5);

        private final int flag;

        PatternPosition(int flag) {
            this.flag = flag;
        }

        public int getFlag() {
            return flag;
        }

        /**
         * Whether the given flags (a pattern's positions) include this position.
         */
        public boolean matches(int positions) {
            return positions > 0 && (positions & flag) != 0;
        }

        public static PatternPosition fromString(String value) {
            if (!TextUtils.isEmpty(value)) {
                for (PatternPosition position : values()) {
                    if (position.name().equalsIgnoreCase(value.trim())) {
                        return position;
                    }
                }
            }
            return NONE;
        }
    }

    /**
     * Intensities of the colors an effect is applied with.
     */
    public static final class Intensities {

        private Intensities() {
        }

        /**
         * Gives each color the intensity at its index when that one is set (0 or more); a color
         * without one keeps its own when set, else takes the default.
         */
        public static void apply(List<? extends YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities, int defaultIntensity) {
            if (colors == null) {
                return;
            }
            for (int i = 0; i < colors.size(); i++) {
                YMKPrimitiveData.MakeupColor color = colors.get(i);
                Integer value = intensities != null && i < intensities.size() ? intensities.get(i) : null;
                if (value != null && value >= 0) {
                    color.setIntensity(value);
                } else if (color.getIntensity() < 0) {
                    color.setIntensity(defaultIntensity);
                }
            }
        }

        /**
         * Replaces the intensity of each color whose index has a set value (0 or more).
         */
        public static void override(List<? extends YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities) {
            if (colors == null || intensities == null) {
                return;
            }
            for (int i = 0; i < colors.size() && i < intensities.size(); i++) {
                Integer value = intensities.get(i);
                if (value != null && value >= 0) {
                    colors.get(i).setIntensity(value);
                }
            }
        }
    }

    public static final class ColorFlags {

        private ColorFlags() {
        }

        /**
         * Marks the color at the index as the highlighted one and clears the mark on the others.
         */
        public static void setHighlighted(List<? extends YMKPrimitiveData.MakeupColor> colors, int index) {
            if (colors == null) {
                return;
            }
            for (int i = 0; i < colors.size(); i++) {
                colors.get(i).setHighlighted(i == index);
            }
        }
    }

    /**
     * A template version ("5.0", "1190000") as a whole number; the fraction is dropped. "" and
     * unreadable text give 0.
     */
    public static int parseVersion(String version) {
        return (int) toFloat(version);
    }

    public static float toFloat(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * A number attribute as an int (a fraction is dropped); "" and unreadable text give -1, the
     * template's "not set".
     */
    public static int toInt(String value) {
        return toIntOrDefault(value, -1);
    }

    public static int toIntOrDefault(String value, int defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Float.parseFloat(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * A palette color index ("2"); -1 when unreadable.
     */
    public static Integer parseColorIndex(String value) {
        return toIntOrDefault(value, -1);
    }

    /**
     * The beauty mode of a template section or of a SKU feature type; UNDEFINED when neither.
     */
    public static BeautyMode toBeautyMode(String sectionOrType) {
        BeautyMode mode = BeautyMode.fromSectionTag(sectionOrType);
        return mode != BeautyMode.UNDEFINED ? mode : BeautyMode.valueOfSkuFeatureType(sectionOrType);
    }

    /**
     * The folder, under the template downloads, that the components of a section's items go to.
     */
    public static String toDownloadItemType(String sectionName) {
        return "component" + File.separator + (TextUtils.isEmpty(sectionName) ? "other" : sectionName);
    }

    /**
     * The folder, under the template downloads, that the components of a template file go to.
     */
    public static String getDownloadPath(String fileId) {
        return "component" + File.separator + (TextUtils.isEmpty(fileId) ? "other" : fileId);
    }

    /**
     * The text for the locale out of a localized-name JSON: the locale's own, else "def", else
     * "enu", else "". Text that is not JSON is returned as it is.
     */
    public static String localizedText(String json, Locale locale) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            return json;
        }
        String text = object.optString(LocaleEnum.fromLocale(locale).name());
        if (TextUtils.isEmpty(text)) {
            text = object.optString(LocaleEnum.def.name());
        }
        if (TextUtils.isEmpty(text)) {
            text = object.optString(LocaleEnum.enu.name());
        }
        return text;
    }
}
