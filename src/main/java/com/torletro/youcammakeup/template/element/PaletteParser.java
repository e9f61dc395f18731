/*
 * Turns one bound palette description into a TemplateData holding the palette row, its colors,
 * styles, textures, pattern links and download components. parseTemplate delegates to the static
 * buildTemplate, which first checks the palette database and returns early, with only the SKU
 * GUID, when the stored palette passes the source check. Otherwise it reads only the first element
 * of each bound list and builds color rows from plain and 12-character level colors. It gathers
 * pattern links from two lists into one map entry and registers each non-empty pattern and texture
 * id for download under the file's path.
 */
package com.torletro.youcammakeup.template.element;

import android.text.TextUtils;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.palette.PaletteDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteStyleInfo;
import com.torletro.youcammakeup.database.ymk.palette.PaletteTextureInfo;
import com.torletro.youcammakeup.database.ymk.pattern.PatternPaletteInfo;
import com.torletro.youcammakeup.template.TemplateResults;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.google.common.base.Optional;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds the bound attributes and child lists of one palette; every list starts as an empty list,
 * so buildTemplate checks emptiness before each get(0).
 */
public class PaletteParser {
    public static final PaletteParser INSTANCE = new PaletteParser();

    public final String attr_sku_guid;
    public final String attr_guid;
    public final String attr_thumbnail;
    public final String attr_item_thumbnail;
    public final String attr_item_thumbnail_indexed;
    public final String attr_item_palette_thumbnail;
    public final String attr_color_number;
    public final String attr_subtype;
    public final String attr_color_intensities;
    public final String attr_shine_intensities;
    public final String attr_hair_dye_mode;

    /**
     * Each list field below is read only at index 0; further elements are ignored by
     * buildTemplate.
     */
    public final List<LocalizedNames> name = Collections.emptyList();
    public final List<PatternList> patterns = Collections.emptyList();
    public final List<ColorGroup> colors = Collections.emptyList();
    public final List<EngineColorList> engine_colors = Collections.emptyList();
    public final List<ShimmerIntensityList> shimmer_intensities = Collections.emptyList();
    public final List<ShimmerFlagList> color_is_shimmers = Collections.emptyList();
    public final List<StyleList> styles = Collections.emptyList();
    public final List<SupportedPatternList> supported_patterns = Collections.emptyList();
    public final List<TextureGroup> textures = Collections.emptyList();

    private PaletteParser() {
        attr_sku_guid = "";
        attr_guid = "";
        attr_thumbnail = "";
        attr_item_thumbnail = "";
        attr_item_thumbnail_indexed = "";
        attr_item_palette_thumbnail = "";
        attr_color_number = "";
        attr_subtype = "";
        attr_color_intensities = "";
        attr_shine_intensities = "";
        attr_hair_dye_mode = "";
    }

    /**
     * True only for a non-empty GUID that PaletteDao reports as present; the empty check skips the
     * query for blank GUIDs.
     */
    private static boolean isGuidInDatabase(String guid) {
        ThreadChecks.checkBackgroundThread();
        return !TextUtils.isEmpty(guid) && PaletteDao.exists(YmkDatabase.getReadableDatabase2(), guid);
    }

    /**
     * Returns false when the palette is absent. For a stored palette it reads the stored source
     * name and maps it with valueOf, where an empty name becomes null and an unknown name throws
     * IllegalArgumentException. It then applies isSourceTypeAllowed.
     */
    static boolean isSourceAllowed(String guid, YMKPrimitiveData.SourceType sourceType) {
        ThreadChecks.checkBackgroundThread();
        if (isGuidInDatabase(guid)) {
            String source = PaletteDao.getSource(YmkDatabase.getReadableDatabase2(), guid, true);
            YMKPrimitiveData.SourceType storedSourceType = !TextUtils.isEmpty(source) ? YMKPrimitiveData.SourceType.valueOf(source) : null;
            return isSourceTypeAllowed(storedSourceType, sourceType);
        }
        return false;
    }

    /**
     * Whether the palette is stored with a source that the requested source may not replace.
     */
    static boolean exists(String guid, YMKPrimitiveData.SourceType sourceType) {
        // Gives the same result as isSourceAllowed for every input.
        return isSourceAllowed(guid, sourceType);
    }

    /**
     * True when the stored source is DEFAULT or the request is not SKU, so only a SKU request
     * against a non-DEFAULT or null stored source gives false. For example, stored DOWNLOAD with
     * requested SKU gives false, and stored DOWNLOAD with requested DOWNLOAD gives true.
     */
    private static boolean isSourceTypeAllowed(YMKPrimitiveData.SourceType storedType, YMKPrimitiveData.SourceType requestedType) {
        return storedType == YMKPrimitiveData.SourceType.DEFAULT || requestedType != YMKPrimitiveData.SourceType.SKU;
    }

    /**
     * fileId is copied into every color row, the palette row and each download path; past the
     * early return, sourceType must be non-null because its name() is called.
     */
    public Optional<TemplateUtils.TemplateData> parseTemplate(String fileId, final YMKPrimitiveData.SourceType sourceType) {
        return buildTemplate(this, fileId, sourceType);
    }

    private static Optional<TemplateUtils.TemplateData> buildTemplate(PaletteParser paletteParser,
                                                 String fileId,
                                                 final YMKPrimitiveData.SourceType sourceType) {
        ThreadChecks.checkBackgroundThread();
        Checks.checkNotNull(paletteParser);

        // A fresh result is made per call, so nothing is shared between parses.
        final TemplateUtils.TemplateData templateData = new TemplateUtils.TemplateData();
        if (!TextUtils.isEmpty(paletteParser.attr_sku_guid)) {
            templateData.skuGuids.add(paletteParser.attr_sku_guid);
        }

        // When the stored palette passes the source check, only the SKU GUID, if any, is returned,
        // and no palette, color or pattern data is produced.
        if (isSourceAllowed(paletteParser.attr_guid, sourceType)) {
            return TemplateResults.ifHasContent(templateData);
        }

        final String version = TemplateUtils.getVersion();
        // Copies the engine colors from the first list, or null when none were bound; an index
        // past its end becomes null before normalizeEngineColor.
        final List<String> engineColor = CollectionUtils.isEmpty(paletteParser.engine_colors) ? null : new ArrayList<>(paletteParser.engine_colors.get(0).engine_color);
        int colorCount = 0;
        if (!CollectionUtils.isEmpty(paletteParser.colors)) {
            // colorCount is the larger of the plain and level color counts, e.g. 3 plain and 5
            // level colors give 5; it is also stored on every pattern link and on the palette row.
            colorCount = Math.max(paletteParser.colors.get(0).color.size(), paletteParser.colors.get(0).level_color.size());

            final String colorIntensitiesStr = paletteParser.attr_color_intensities;
            final String shimmerIntensitiesStr = paletteParser.attr_shine_intensities;
            // Comma-separated per-color values; a blank attribute becomes an empty array, so every
            // color falls back to -1.
            final String[] colorIntensities = TextUtils.isEmpty(colorIntensitiesStr) ? new String[0] : colorIntensitiesStr.split(",");
            final String[] shimmerIntensities = TextUtils.isEmpty(shimmerIntensitiesStr) ? new String[0] : shimmerIntensitiesStr.split(",");

            // A shimmer flag count that differs from colorCount is only logged; missing flags then
            // read as false through isShimmerAt.
            if (!CollectionUtils.isEmpty(paletteParser.color_is_shimmers) &&
                paletteParser.color_is_shimmers.get(0).color_is_shimmer.size() != colorCount) {
                Log.d("IDC-Palette", "parse() warning. colorCount(" + colorCount + ") != isShimmerCount(" + paletteParser.color_is_shimmers.get(0).color_is_shimmer.size() + ") (paletteGuid=" + paletteParser.attr_guid + ")");
            }

            // Makes one ColorInfo per plain color, in order, where index i selects the i-th
            // shimmer flag, shimmer intensity, color intensity, shine intensity and engine color.
            // Each falls back to false, -1 or null when its source is shorter; for example, with
            // "40,60" and three colors the third gets intensity -1.
            for (int i = 0; i < paletteParser.colors.get(0).color.size(); i++) {
                final boolean isShimmer = isShimmerAt(paletteParser.color_is_shimmers, i);
                final int shimmer = (CollectionUtils.isEmpty(paletteParser.shimmer_intensities) || i >= paletteParser.shimmer_intensities.get(0).shimmer_intensity.size()) ? -1 : TemplateConsts.toInt(paletteParser.shimmer_intensities.get(0).shimmer_intensity.get(i));
                final int colorIntensity = i < colorIntensities.length ? TemplateConsts.toInt(colorIntensities[i]) : -1;
                final int shimmerIntensity = i < shimmerIntensities.length ? TemplateConsts.toInt(shimmerIntensities[i]) : -1;
                final String engineColorStr = YMKPrimitiveData.PaletteColor.Extra.normalizeEngineColor((engineColor == null || engineColor.size() <= i) ? null : engineColor.get(i));
                // The first two arguments are empty for plain colors, whereas level colors fill
                // those positions through fromValues with their decoded intensity and value.
                final String gloss = YMKPrimitiveData.PaletteColor.Extra.fromStrings("", "", String.valueOf(isShimmer), String.valueOf(shimmer), engineColorStr, String.valueOf(shimmerIntensity), paletteParser.attr_hair_dye_mode).toString();
                final String color = TemplateUtils.normalizeColor(paletteParser.colors.get(0).color.get(i).trim());

                templateData.colorInfos.add(new com.pf.ymk.template.ColorInfo(version, fileId, color, String.valueOf(colorIntensity), sourceType.name(), gloss, "", ""));
            }
            // Level colors are appended after all plain colors, so their rows follow them in
            // colorInfos, and their color intensity is always -1.
            for (int i = 0; i < paletteParser.colors.get(0).level_color.size(); i++) {
                com.pf.ymk.template.ColorInfo entry;
                final String level_color_str = paletteParser.colors.get(0).level_color.get(i).trim();

                // Any entry not exactly 12 characters long becomes a black placeholder row with an
                // empty extra, so the row count still equals the level color count.
                if (level_color_str.length() != 12) {
                    entry = new com.pf.ymk.template.ColorInfo(version, fileId, "000000", String.valueOf(-1), sourceType.name(), YMKPrimitiveData.PaletteColor.Extra.empty().toString(), "", "");
                }
                else {
                    // There are 12 hex digits in the level color:
                    // 1. The first 2 digits hold the level intensity.
                    // 2. The next 2 digits hold a second level value.
                    // 3. The last 6 digits hold the hex color value.
                    final String color = level_color_str.substring(6).toUpperCase(Locale.getDefault());
                    // Shimmer flags are indexed from 0 again here, so level color i uses the same
                    // flag as plain color i.
                    final boolean isShimmer = isShimmerAt(paletteParser.color_is_shimmers, i);
                    // Example: "3C1A00FF8800" gives intensity 0x3C = 60, value 0x1A = 26 and color
                    // "FF8800"; characters 4 and 5 are not read, and a non-hex pair throws
                    // NumberFormatException.
                    final int levelIntensity = Integer.parseInt(level_color_str.substring(0, 2), 16);
                    final int levelValue = Integer.parseInt(level_color_str.substring(2, 4), 16);
                    final String gloss = YMKPrimitiveData.PaletteColor.Extra.fromValues(levelIntensity, levelValue, isShimmer, 0, "", 0, "").toString();
                    entry = new com.pf.ymk.template.ColorInfo(version, fileId, color, String.valueOf(-1), sourceType.name(), gloss, "", "");
                }
                templateData.colorInfos.add(entry);
            }
        }
        if (!CollectionUtils.isEmpty(paletteParser.styles)) {
            for (StyleEntry styleEntry : paletteParser.styles.get(0).style_guid) {
                final String innerRatio = styleEntry.attr_inner_ratio;
                final String attr_feather_strength = styleEntry.attr_feather_strength;
                // Parsed as floats and truncated toward zero, e.g. "12.7" becomes 12; an empty or
                // non-numeric attribute throws NumberFormatException out of the parse.
                final int innerRatioInt = (int) Float.parseFloat(innerRatio);
                final int feather = (int) Float.parseFloat(attr_feather_strength);
                // The maximum ratio is always 100.
                final int maxRatio = (int) Float.parseFloat("100");

                templateData.styleInfos.add(new PaletteStyleInfo(paletteParser.attr_guid, styleEntry.inner_text.trim(), innerRatioInt, feather, maxRatio));
            }
        }

        if (!CollectionUtils.isEmpty(paletteParser.textures)) {
            for (String textureId : paletteParser.textures.get(0).texture) {
                // Texture rows carry the palette GUID and texture id; their ids are registered for
                // download after the palette row is built.
                templateData.textureInfos.add(new PaletteTextureInfo(paletteParser.attr_guid, textureId, ""));
            }
        }

        final List<PatternPaletteInfo> patternEntryList = new ArrayList<>();
        // The list is put into the map before it is filled; both pattern loops below append to
        // this same list object, so the map entry holds every link.
        templateData.palettePatterns.put(paletteParser.attr_guid, patternEntryList);

        if (!CollectionUtils.isEmpty(paletteParser.patterns)) {
            // Each entry's inner text is the pattern GUID; its attributes pass unparsed into the
            // extra builder.
            for (PatternEntry pair : paletteParser.patterns.get(0).pattern_guid) {
                final String guid = pair.inner_text;
                final String colorIntensityStr = pair.attr_color_intensities;
                final String hiddenIntensityStr = pair.attr_hidden_intensity;

                final PatternPaletteInfo.Extra.Builder patternExtraInfo = new PatternPaletteInfo.Extra.Builder()
                    .gloss(pair.attr_gloss)
                    .shimmerColor(pair.attr_shimmer_color)
                    .shimmerIntensity(pair.attr_shimmer_intensity)
                    .shimmerDensity(pair.attr_shimmer_density)
                    .shimmerGranularity(pair.attr_shimmer_granularity)
                    .browCurvature(pair.attr_browcurvature)
                    .browThickness(pair.attr_browthickness)
                    .browPositionX(pair.attr_browpositionx)
                    .browPositionY(pair.attr_browpositiony)
                    .browDefinition(pair.attr_browdefinition)
                    .oversizedRatio(pair.attr_oversizedratio)
                    .browHeadLocation(pair.attr_browheadlocation)
                    .browTailLocation(pair.attr_browtaillocation);

                patternEntryList.add(
                    new PatternPaletteInfo(
                        guid,
                        paletteParser.attr_guid,
                        sourceType.name(),
                        colorCount,
                        colorIntensityStr,
                        "",
                        hiddenIntensityStr,
                        patternExtraInfo.build()));
            }
        }

        if (!CollectionUtils.isEmpty(paletteParser.supported_patterns)) {
            for (SupportedPattern p : paletteParser.supported_patterns.get(0).pattern) {
                // Supported patterns without a pattern GUID are skipped entirely, creating no link
                // and no download component.
                if (TextUtils.isEmpty(p.attr_pattern_guid)) {
                    continue;
                }
                String textureIndex = "";
                String colorIntensity = "";
                String shimmerIntensity = "";

                // Joins each color reference's values with ", " in reference order, e.g. indexes
                // "0" and "2" give "0, 2". The separator is added only once the text is non-empty,
                // so empty leading values add none, and with no references all three stay empty.
                for (ColorReference cr : CollectionUtils.isEmpty(p.color_references) ? Collections.<ColorReference>emptyList() : p.color_references.get(0).color_reference) {
                    textureIndex += (TextUtils.isEmpty(textureIndex) ? "" : ", ") + cr.attr_palette_color_index;
                    colorIntensity += (TextUtils.isEmpty(colorIntensity) ? "" : ", ") + cr.attr_color_intensity;
                    shimmerIntensity += (TextUtils.isEmpty(shimmerIntensity) ? "" : ", ") + cr.attr_shine_intensity;
                }

                // The joined shine intensities go into the extra, while the joined indexes and
                // color intensities are passed to the constructor.
                final PatternPaletteInfo.Extra.Builder patternExtraInfo = new PatternPaletteInfo.Extra.Builder()
                    .thickness(p.attr_thickness)
                    .smoothness(p.attr_smoothness)
                    .shineIntensities(shimmerIntensity);

                patternEntryList.add(
                    new PatternPaletteInfo(
                        p.attr_pattern_guid,
                        paletteParser.attr_guid,
                        textureIndex,
                        sourceType.name(),
                        colorCount,
                        colorIntensity,
                        "",
                        "",
                        patternExtraInfo.build()));
            }
        }

        // Exactly one palette row per parse: the name is the JSON of the first localized name set
        // or an empty string, and the boolean is true only for a DOWNLOAD source.
        final com.pf.ymk.template.PaletteInfo paletteEntry = new com.pf.ymk.template.PaletteInfo(
                paletteParser.attr_guid,
                version,
                colorCount,
                (CollectionUtils.isEmpty(paletteParser.name) ?"" : LocalizedNames.toJson(paletteParser.name.get(0))).toString(),
                paletteParser.attr_thumbnail,
                sourceType.name(),
                TemplateUtils.DEFAULT_EXTRA,
                -1,
                sourceType == YMKPrimitiveData.SourceType.DOWNLOAD,
                paletteParser.attr_sku_guid,
                fileId,
                paletteParser.attr_color_number,
                paletteParser.attr_subtype);
        templateData.paletteInfos.add(paletteEntry);

        // Download components are keyed by id in a map, so an id seen more than once keeps the
        // last entry written.
        for (PatternPaletteInfo entry : patternEntryList) {
            addDownloadComponent(templateData, entry.getPatternGuid(), fileId, sourceType);
        }

        for (PaletteTextureInfo entry : templateData.textureInfos) {
            addDownloadComponent(templateData, entry.getTextureGuid(), fileId, sourceType);
        }

        // Wrapped by TemplateResults.ifHasContent, as on the early return.
        return TemplateResults.ifHasContent(templateData);
    }

    private static void addDownloadComponent(TemplateUtils.TemplateData templateData, String id, String fileId, YMKPrimitiveData.SourceType sourceType) {
        // Empty ids are ignored, so links or textures with blank GUIDs get no download component.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        templateData.downloadComponents.put(id, new TemplateUtils.DownloadComponent(id, TemplateUtils.DownloadComponent.Type.ID_SYSTEM, TemplateConsts.getDownloadPath(fileId), sourceType));
    }

    /**
     * Reads only the first flag list; an empty list or an index past its end gives false,
     * otherwise TemplateUtils.isTrue decides.
     */
    private static boolean isShimmerAt(List<ShimmerFlagList> color_is_shimmer_list, int index) {
        return !CollectionUtils.isEmpty(color_is_shimmer_list) &&
                index < color_is_shimmer_list.get(0).color_is_shimmer.size() &&
                TemplateUtils.isTrue(color_is_shimmer_list.get(0).color_is_shimmer.get(index));
    }

    /******************************************************************************************
     *                             XML Binding Definitions
     ******************************************************************************************/

    public static class TextureGroup {
        public final List<String> texture = Collections.emptyList();

        private TextureGroup() {
        }
    }

    /**
     * One color reference of a supported pattern; its three values are joined per pattern in
     * buildTemplate.
     */
    public static class ColorReference {
        public final String attr_palette_color_index;
        public final String attr_color_intensity;
        public final String attr_shine_intensity;

        private ColorReference() {
            attr_palette_color_index = "";
            attr_color_intensity = "";
            attr_shine_intensity = "";
        }
    }

    public static class ColorReferenceList {
        private final List<ColorReference> color_reference = Collections.emptyList();
    }

    /**
     * Only the first ColorReferenceList in color_references is read.
     */
    public static class SupportedPattern {
        public final String attr_pattern_guid;
        public final String attr_thickness;
        public final String attr_smoothness;

        public final List<ColorReferenceList> color_references;

        private SupportedPattern() {
            attr_pattern_guid = "";
            attr_thickness = "";
            attr_smoothness = "";
            color_references = Collections.emptyList();
        }
    }

    public static class SupportedPatternList {
        public final List<SupportedPattern> pattern = Collections.emptyList();

        private SupportedPatternList() {
        }
    }

    /**
     * inner_text is the style GUID; both attributes must parse as floats.
     */
    public static class StyleEntry {
        public final String attr_inner_ratio;
        public final String attr_feather_strength;

        public final String inner_text;

        private StyleEntry() {
            attr_inner_ratio = "";
            attr_feather_strength = "";
            inner_text = "";
        }
    }

    public static class StyleList {
        public final List<StyleEntry> style_guid = Collections.emptyList();

        private StyleList() {
        }
    }

    public static class ShimmerFlagList {
        public final List<String> color_is_shimmer = Collections.emptyList();

        private ShimmerFlagList() {
        }
    }

    public static class ShimmerIntensityList {
        public final List<String> shimmer_intensity = Collections.emptyList();

        private ShimmerIntensityList() {
        }
    }

    public static class EngineColorList {
        public final List<String> engine_color = Collections.emptyList();

        private EngineColorList() {
        }
    }

    /**
     * Level colors use the 12-character form decoded in buildTemplate; the longer of the two lists
     * sets colorCount.
     */
    public static class ColorGroup {
        public final List<String> level_color = Collections.emptyList();
        public final List<String> color = Collections.emptyList();

        private ColorGroup() {
        }
    }

    /**
     * Attributes of one pattern link, copied unchanged into PatternPaletteInfo; inner_text is the
     * pattern GUID.
     */
    public static class PatternEntry {
        public final String attr_color_intensities;
        public final String attr_gloss;
        public final String attr_hidden_intensity;

        public final String attr_shimmer_color;
        public final String attr_shimmer_intensity;
        public final String attr_shimmer_density;
        public final String attr_shimmer_granularity;
        public final String attr_browcurvature;
        public final String attr_browthickness;
        public final String attr_browpositionx;
        public final String attr_browpositiony;
        public final String attr_browdefinition;
        public final String attr_oversizedratio;
        public final String attr_browheadlocation;
        public final String attr_browtaillocation;

        public final String inner_text;

        private PatternEntry() {
            attr_color_intensities = "";
            attr_gloss = "";
            attr_hidden_intensity = "";
            attr_shimmer_color = "";
            attr_shimmer_intensity = "";
            attr_shimmer_density = "";
            attr_shimmer_granularity = "";
            attr_browcurvature = "";
            attr_browthickness = "";
            attr_browpositionx = "";
            attr_browpositiony = "";
            attr_browdefinition = "";
            attr_oversizedratio = "";
            attr_browheadlocation = "";
            attr_browtaillocation = "";
            inner_text = "";
        }
    }

    public static class PatternList {
        public final List<PatternEntry> pattern_guid = Collections.emptyList();

        private PatternList() {
        }
    }
}
