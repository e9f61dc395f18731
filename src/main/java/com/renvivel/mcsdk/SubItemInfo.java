/*
 * Builds the sub items shown under a SKU item, plus sub sub items for some modes, as value objects
 * with final fields. getSubItems picks one of three sources by beauty mode: config pattern groups
 * from the database for the special modes, palettes for pattern modes, and patterns for the rest.
 * In that last case some modes drop patterns that lack texture support. Every result is assembled
 * through SubItemInfoBuilder, whose defaults are empty and whose setters pass most values through
 * GuidConverter.nullToEmpty. getSubItems must run on a worker thread.
 */
package com.renvivel.mcsdk;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.config.ConfigColorIndices;
import com.torletro.youcammakeup.database.ymk.config.ConfigPatternDao;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateModeUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The Sub Items data object.
 * <p> The definitions of sub item and sub sub item are the container to hold the information of sub item or sub sub item.
 * <ul>
 * <li>Eye shadow: The {@link #getSubItems(BeautyMode, SkuItemInfo) getSubItems(BeautyMode.EYE_SHADOW, SkuItemInfo} will return the sub items list.</li>
 * <li>Eye shadow v2: The {@link #getSubItems(BeautyMode, SkuItemInfo) getSubItems(BeautyMode.EYE_SHADOW, SkuItemInfo} will return the sub items list. And the sub items will also contain the sub sub item list.</li>
 * </ul>
 * */
@Keep
@KeepPublicClassMembers
public final class SubItemInfo {
    @NonNull
    private final String guid;
    @NonNull
    private final String colorNumber;
    @NonNull
    private final String name;
    @NonNull
    private final List<Integer> colors;
    @NonNull
    private final String thumbnailUri;
    @NonNull
    private final List<SubItemInfo> subSubItems;

    private SubItemInfo(SubItemInfoBuilder builder) {
        guid = builder.guid;
        colorNumber = builder.colorNumber;
        name = builder.name;
        colors = builder.colors;
        thumbnailUri = builder.thumbnailUri;
        subSubItems = builder.subSubItems;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @NonNull
    public String getColorNumber() {
        return colorNumber;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public List<Integer> getColors() {
        return colors;
    }

    @NonNull
    public String getThumbnailURI() {
        return thumbnailUri;
    }

    @NonNull
    public List<SubItemInfo> getSubSubItems() {
        return subSubItems;
    }

    /**
     * Convenience overload keyed by the item's raw itemGuid, not its mapped guid.
     */
    @WorkerThread
    static List<SubItemInfo> getSubItems(final BeautyMode mode, SkuItemInfo skuItemInfo) {
        final String skuItemGuid = skuItemInfo.itemGuid;
        return getSubItems(mode, skuItemGuid);
    }

    /**
     * An empty guid, or a mode without sub items, returns an empty list at once, before any
     * lookup. A missing palette or pattern is logged and skipped rather than failing. An empty
     * final result is logged as suspicious but still returned, copied into an ImmutableList so
     * callers cannot change it.
     */
    @WorkerThread
    static List<SubItemInfo> getSubItems(final BeautyMode mode, String skuItemGuid) {
        MakeupLib.checkWorkerThread();
        if (TextUtils.isEmpty(skuItemGuid)) {
            return Collections.emptyList();
        }
        // These modes never have sub items; every other mode falls through to the lookups below.
        switch (mode) {
            case SKIN_TONER:
            case EYE_WEAR:
            case EYE_CONTACT:
            case HAIR_DYE:
            case HAIR_BAND:
                return Collections.emptyList();
        }

        List<SubItemInfo> subItemInfos = new LinkedList<>();
        // Example: EYE_SHADOW with eyeShadowFormat V2 takes this branch. With any other format it
        // reaches the last branch, where isEyeShadowV1 decides which guid source is used.
        if (isSpecialMode(mode)) {
            subItemInfos = getSubItemsWithSubSubItems(skuItemGuid);
        } else if (TemplateModeUtils.isPatternMode(mode)) {
            // Pattern modes list palettes under the item; each palette becomes a sub item with
            // name, color number, colors and thumbnail.
            final Iterable<String> paletteGuids =
                    TemplateUtils.getItemGuids(skuItemGuid, (YMKPrimitiveData.SourceType) null);
            for (String paletteGuid : paletteGuids) {
                final YMKPrimitiveData.Palette palette = TemplateUtils.getPalette(paletteGuid);
                if (palette != null) {
                    subItemInfos.add(fromPalette(palette));
                } else {
                    Log.e("SubItemInfo", "[getSubItems] can not get palette, ID=" + paletteGuid);
                }
            }
        } else {
            // Eye shadow in V1 reads its pattern guids from a separate lookup; every other mode
            // uses the item's generic guid list.
            final Iterable<String> modeItemGuids =
                    mode == BeautyMode.EYE_SHADOW && MakeupLib.isEyeShadowV1()
                            ? TemplateUtils.getEyeShadowPatternGuids(skuItemGuid)
                            : TemplateUtils.getItemGuids(skuItemGuid, (YMKPrimitiveData.SourceType) null);
            for (String modeItemGuid : modeItemGuids) {
                final YMKPrimitiveData.Pattern pattern = TemplateUtils.getPattern(modeItemGuid);
                if (pattern != null) {
                    // Patterns rejected by shouldSkipPattern are left out silently, unlike missing
                    // ones, which are logged.
                    if (shouldSkipPattern(mode, pattern.getTextureSupportedMode())) {
                        continue;
                    }
                    subItemInfos.add(fromPattern(pattern));
                } else {
                    Log.e("SubItemInfo", "[getSubItems] can not get pattern, ID=" + modeItemGuid);
                }
            }
        }

        if (subItemInfos.isEmpty()) {
            Log.e("SubItemInfo", "[getSubItems] beautyMode=" + mode + " skuItem guid=" + skuItemGuid + " subItem size=" + subItemInfos.size() + ", is it correct?");
        }
        return ImmutableList.copyOf(subItemInfos);
    }

    /**
     * Modes whose sub items group patterns under configs: FACE_CONTOUR and LIP_LINER always, and
     * EYE_SHADOW only when the library is configured for the V2 format.
     */
    private static boolean isSpecialMode(BeautyMode mode) {
        switch (mode) {
            case EYE_SHADOW:
                return MakeupLib.configuration.eyeShadowFormat == Configuration.EyeShadowFormat.V2;
            case FACE_CONTOUR:
            case LIP_LINER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gets the sub items, each with its sub sub items. For {@link BeautyMode#FACE_CONTOUR},
     * {@link BeautyMode#EYE_SHADOW} and {@link BeautyMode#LIP_LINER} only.
     */
    private static List<SubItemInfo> getSubItemsWithSubSubItems(String guid) {
        // Each pair holds a config key and its pattern guids, and each pair becomes one sub item,
        // in list order.
        final List<Pair<String, List<String>>> configWithPatternGuids =
                ConfigPatternDao.getConfigPatternGuids(YmkDatabase.getReadableDatabase2(), guid);
        // All colors of the item's own palette; each config picks its subset from this list by
        // index.
        final ImmutableList<Integer> colorConfigs = ImmutableList.copyOf(
                Lists.transform(PanelDataCenter.getColorConfigs(TemplateUtils.getPalette(guid)), PaletteColorFunction.getInstance()));
        final List<SubItemInfo> subItemInfos = new LinkedList<>();
        final Map<String, YMKPrimitiveData.Pattern> patternPool = new HashMap<>(); // Patterns already looked up
        for (int i = 0; i < configWithPatternGuids.size(); ++i) {
            final Pair<String, List<String>> configWithPatterns = configWithPatternGuids.get(i);
            final List<String> patternGuids = configWithPatterns.second;
            final List<YMKPrimitiveData.Pattern> patterns = new LinkedList<>();
            for (String patternGuid : patternGuids) {
                // A pattern shared by several configs is read only once. A guid that is not found
                // is never cached, so it is looked up and logged again each time it appears.
                YMKPrimitiveData.Pattern pattern = patternPool.get(patternGuid);
                if (pattern == null) {
                    pattern = TemplateUtils.getPattern(patternGuid);
                    if (pattern != null) {
                        patternPool.put(patternGuid, pattern);
                    } else {
                        Log.e("SubItemInfo", "[getSubItemsWithSubSubItems] can not get pattern, ID=" + patternGuid);
                        continue;
                    }
                }
                patterns.add(pattern);
            }
            // The sub item has no name, thumbnail or color number. Its guid joins the item guid
            // and config key through ApplyEffectUtility.toPatternKey, and its colors are the
            // palette colors picked by the config's indices. Its sub sub items are a lazy
            // Lists.transform view of the patterns, so PatternSubItemFunction runs every time an
            // element is read.
            final SubItemInfo subItemInfo = new SubItemInfoBuilder()
                    .setGuid(ApplyEffectUtility.toPatternKey(guid, configWithPatterns.first))
                    .setColors(pickByIndices(colorConfigs, ConfigColorIndices.of(configWithPatterns.first)))
                    .setSubSubItems(Lists.transform(patterns, PatternSubItemFunction.getInstance()))
                    .build();
            subItemInfos.add(subItemInfo);
        }
        return subItemInfos;
    }

    /**
     * Matches on ordinal, so reordering the BeautyMode constants changes which modes are affected.
     * Both switches apply the same test, and any ordinal not listed keeps the pattern whatever its
     * texture support.
     */
    static boolean shouldSkipPattern(final BeautyMode mode, final YMKPrimitiveData.TextureSupportedMode textureSupportedMode) {
        // For these modes (by ordinal), patterns without texture support are skipped
        switch (mode.ordinal()) {
            case 26:
            case 27:
            case 7:
                return !textureSupportedMode.isTextureSupported();
        }
        switch (mode.ordinal()) {
            case 17:
            case 9:
            case 31:
            case 28:
            case 29:
                return !textureSupportedMode.isTextureSupported();
        }
        return false;
    }

    /**
     * Pattern sub items carry guid, localized name and thumbnail; colors, color number and sub sub
     * items keep the builder's empty defaults.
     */
    static SubItemInfo fromPattern(YMKPrimitiveData.Pattern pattern) {
        return new SubItemInfoBuilder()
                .setGuid(pattern.getGuid())
                .setName(pattern.getLocalizedName().getText())
                .setThumbnailUri(pattern.getThumbnail())
                .build();
    }

    /**
     * Name and thumbnail are looked up by the palette's sku guid and guid. copyOf turns the lazy
     * color transform into a fixed list.
     */
    private static SubItemInfo fromPalette(YMKPrimitiveData.Palette palette) {
        final String name =
                SkuManager.getInstance().getName(palette.getSkuGuid(), palette.getGuid());
        final String colorNumber = GuidConverter.nullToEmpty(palette.getColorNumber());
        final ImmutableList<Integer> colors = ImmutableList.copyOf(
                Lists.transform(PanelDataCenter.getColorConfigs(palette), PaletteColorFunction.getInstance()));
        final String thumbnailUri = SkuManager.getInstance().getThumbnailUrl(palette.getSkuGuid(), palette.getGuid());
        return new SubItemInfoBuilder()
                .setGuid(palette.getGuid())
                .setName(name)
                .setColorNumber(colorNumber)
                .setColors(colors)
                .setThumbnailUri(thumbnailUri)
                .build();
    }

    /**
     * When CollectionUtils.isEmpty reports no indices, there is no restriction and the list itself
     * is returned, not a copy. Otherwise elements are picked in index order, repeats allowed: for
     * [A, B, C] and indices [2, 0, 2] the result is [C, A, C]. An index outside the list makes get
     * throw.
     */
    private static <T> List<T> pickByIndices(List<T> list, Collection<Integer> indices) {
        if (CollectionUtils.isEmpty(indices)) {
            return list;
        }
        final List<T> result = new LinkedList<>();
        for (int index : indices) {
            result.add(list.get(index));
        }
        return result;
    }

    /**
     * Starts with empty strings and empty lists, so any field never set stays non-null; each
     * setter returns the builder for chaining.
     */
    private static class SubItemInfoBuilder {
        @NonNull
        private String guid = "";
        @NonNull
        private String colorNumber = "";
        @NonNull
        private String name = "";
        @NonNull
        private List<Integer> colors = Collections.emptyList();
        @NonNull
        private String thumbnailUri = "";
        @NonNull
        private List<SubItemInfo> subSubItems = Collections.emptyList();

        private SubItemInfoBuilder setGuid(String guid) {
            this.guid = GuidConverter.nullToEmpty(guid);
            return this;
        }

        private SubItemInfoBuilder setColorNumber(String colorNumber) {
            this.colorNumber = GuidConverter.nullToEmpty(colorNumber);
            return this;
        }

        private SubItemInfoBuilder setName(String name) {
            this.name = GuidConverter.nullToEmpty(name);
            return this;
        }

        private SubItemInfoBuilder setColors(List<Integer> colors) {
            this.colors = GuidConverter.nullToEmpty(colors);
            return this;
        }

        private SubItemInfoBuilder setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = GuidConverter.nullToEmpty(thumbnailUri);
            return this;
        }

        /**
         * Stored as given, without the nullToEmpty step the other setters use, so callers must
         * pass a non-null list.
         */
        private SubItemInfoBuilder setSubSubItems(List<SubItemInfo> subSubItems) {
            this.subSubItems = subSubItems;
            return this;
        }

        private SubItemInfo build() {
            return new SubItemInfo(this);
        }
    }
}
