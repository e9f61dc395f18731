/*
 * Answers makeup-panel queries against the YMK database and feeds the makeup-cam caches. Palettes,
 * pattern masks, template ids and palette colors are read through the DAOs and TemplateUtils;
 * palette colors are memoized on the palette object by getPaletteItems. A look's effects are
 * loaded by ensureEffectsLoaded, which fetches effect ids, resolves their metadata reactively and
 * re-sorts them into database order; prepareLook then blocks while each effect is pushed into the
 * caches, and createEffect builds the per-mode effect data from effect parameters. A static
 * concurrent map keeps the last applied payload per beauty mode. SkuSetManager merges server SKU
 * sets into the SKU set tables in one transaction, the SkuSets, SkuSet and SkuSetData classes
 * forward to it, and TattooMask holds parsed mask geometry and blend modes.
 */
package com.torletro.youcammakeup.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.color.ColorInfoDao;
import com.torletro.youcammakeup.database.ymk.color.ColorRecords;
import com.torletro.youcammakeup.database.ymk.effect.EffectInfoDao;
import com.torletro.youcammakeup.database.ymk.mask.MaskInfoDao;
import com.torletro.youcammakeup.database.ymk.palette.PaletteInfoDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetDao;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemDao;
import com.torletro.youcammakeup.database.ymk.skuset.SupportedPattern;
import com.torletro.youcammakeup.database.ymk.skuset.SupportedPatternDao;
import com.torletro.youcammakeup.database.ymk.usage.MaskUsageDao;
import com.torletro.youcammakeup.effect.sku.cache.SkuEffectCache;
import com.torletro.youcammakeup.jniproxy.LipstickColor;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.tracing.TraceLog;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.EyeShadowData;
import com.pf.makeupcam.camera.EyebrowData;
import com.pf.makeupcam.camera.FaceContourData;
import com.pf.makeupcam.camera.HairDyeData;
import com.pf.makeupcam.camera.LipLinerData;
import com.pf.makeupcam.camera.LipstickData;
import com.pf.makeupcam.camera.MakeupCamCache;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.MaskInfo;
import com.pf.ymk.template.PaletteInfo;
import com.pf.ymk.template.TemplateConsts;
import com.pf.ymk.template.TemplateData;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.w3c.dom.Node;

public final class PanelDataCenter {

    /**
     * Package-visible shorthand for the ORIGINAL eyebrow mode constant.
     */
    static final YMKPrimitiveData.EyebrowMode originalEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    /**
     * Pool size is the processor count less one, but at least one: 8 cores give 7 threads and 1
     * core gives 1. Threads are named through NamedThreadFactory so they can be told apart in
     * thread dumps.
     */
    private static final Executor queryExecutor =
        Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), NamedThreadFactory.create("LOOK_DATA_QUERY_EXECUTOR"));
    /**
     * RxJava scheduler over queryExecutor, so every task scheduled on it competes for the same
     * bounded pool of threads.
     */
    static final Scheduler lookQueryScheduler = Schedulers.from(queryExecutor);

    /**
     * Uses recentId as the pattern id. Only when it is null or empty and the mode is one of the
     * eight accessory-like modes listed does it fall back to the first DEFAULT pattern of that
     * mode. For example WIG with "" uses the first default wig pattern, while LIP_STICK with ""
     * passes "" straight to getPatternMasks.
     */
    private static List<YMKPrimitiveData.Mask> getMasksForMode(BeautyMode mode, String recentId) {
        String templateId = recentId;
        if (TextUtils.isEmpty(templateId)
            && (mode == BeautyMode.WIG
            || mode == BeautyMode.DOUBLE_EYELID
            || mode == BeautyMode.EYE_CONTACT
            || mode == BeautyMode.EYE_WEAR
            || mode == BeautyMode.HAIR_BAND
            || mode == BeautyMode.NECKLACE
            || mode == BeautyMode.EARRINGS
            || mode == BeautyMode.HAT)
            ) {
            List<String> ids = TemplateUtils.queryPatternIds(mode, YMKPrimitiveData.SourceType.DEFAULT);
            // With no default patterns the id stays empty and the mask lookup runs with it
            // unchanged.
            if (!CollectionUtils.isEmpty(ids)) {
                templateId = ids.get(0);
            }
        }

        return TemplateUtils.getPatternMasks(templateId);
    }

    /**
     * Keeps only the pattern's masks that have no usage rows at all, in the order getByPatternId
     * returns them. Each mask costs one extra usage query, so a pattern with n masks makes n + 1
     * database reads.
     */
    public static List<YMKPrimitiveData.Mask> getMasksByTemplateId(String templateId) {
        Collection<MaskInfo> name = new ArrayList<>();
        List<MaskInfo> setItems = MaskInfoDao
            .getByPatternId(YmkDatabase.getReadableDatabase2(), templateId);

        for (MaskInfo item : setItems) {
            // Any recorded usage for the mask's guid, even a single one, excludes it.
            if (!MaskUsageDao.getUsages(YmkDatabase.getReadableDatabase2(), item.getGuid()).isEmpty()) {
                continue;
            }
            name.add(item);
        }
        return toMasks(name);
    }

    /**
     * Converts each MaskInfo with TemplateUtils.toMask, keeping the iteration order of the input.
     */
    private static List<YMKPrimitiveData.Mask> toMasks(Iterable<MaskInfo> setItems) {
        List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
        for (MaskInfo item : setItems) {
            masks.add(TemplateUtils.toMask(item));
        }
        return masks;
    }

    /**
     * The two built-in palettes are matched by id before any database access, so they never need a
     * row. An id with no row is logged and answered with DEFAULT, which means this method does not
     * return null for a missing palette.
     */
    public static YMKPrimitiveData.Palette getPalette(String paletteId) {
        if (YMKPrimitiveData.Palette.DEFAULT.getId().equals(paletteId)) {
            return YMKPrimitiveData.Palette.DEFAULT;
        }

        if (YMKPrimitiveData.Palette.DEFAULT_SECONDARY.getId().equals(paletteId)) {
            return YMKPrimitiveData.Palette.DEFAULT_SECONDARY;
        }

        PaletteInfo paletteInfo = PaletteInfoDao
            .get(YmkDatabase.getReadableDatabase2(), paletteId);

        if (null == paletteInfo) {
            Log.d("PanelDataCenter", "getPalette: paletteInfo == null, paletteId: " + paletteId);
            return YMKPrimitiveData.Palette.DEFAULT;
        }

        String guid = paletteInfo.getGuid();
        String category = paletteInfo.getCategory();
        int order = paletteInfo.getOrder();
        // Enum valueOf throws IllegalArgumentException if the stored source type text is not the
        // exact name of a SourceType constant.
        YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.valueOf(paletteInfo.getSourceType());
        Boolean custom = paletteInfo.isCustom();
        float diff = paletteInfo.getDiff();
        TemplateData dataInfo = new TemplateData(paletteInfo.getData());
        String defaultEffect = paletteInfo.getDefaultEffect();
        String recentEffect = paletteInfo.getRecentEffect();
        String productId = paletteInfo.getProductId();
        String externalLink = paletteInfo.getExternalLink();
        BeautyMode beautyMode = TemplateConsts.toBeautyMode(paletteInfo.getBeautyMode());

        return new YMKPrimitiveData.Palette(guid, category, order, dataInfo, defaultEffect, recentEffect, sourceType, diff, custom, productId, externalLink, beautyMode);
    }

    /**
     * Downloaded pattern ids come first in reverse of their query order, then default ids in query
     * order. For example, download [a, b] and default [x, y] give [b, a, x, y]. fetchAll is passed
     * to both queries unchanged.
     */
    public static List<String> getTemplateIds(BeautyMode mode, boolean fetchAll) {
        List<String> template = new ArrayList<>();
        List<String> download = TemplateUtils.getPatternIds(mode, YMKPrimitiveData.SourceType.DOWNLOAD, fetchAll);
        List<String> defaultTemplates = TemplateUtils.getPatternIds(mode, YMKPrimitiveData.SourceType.DEFAULT, fetchAll);

        for (int i = download.size() - 1; i > -1; i--) {
            template.add(download.get(i));
        }
        template.addAll(defaultTemplates);
        return template;
    }

    public static List<String> getDefaultTemplateIds(BeautyMode mode) {
        // Same list restricted by fetchAll = false.
        return getTemplateIds(mode, false);
    }

    public enum LookType {
        NATURAL("Natural"),
        COSTUME("Costume"),
        USERMADE("UserMade"),
        NONE("None");

        private final String key;

        LookType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Exact, case-sensitive match on the key; an unknown key, including null, yields NONE.
         */
        public static LookType fromKey(String key) {
            for (LookType type : values()) {
                if (type.getKey().equals(key)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum SupportMode {
        EDIT("Edit"),
        LIVE("Live"),
        ALL("All");

        private final String xml;

        SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Case-insensitive match on the xml text; no match, including null, yields EDIT.
         */
        public static SupportMode fromXml(String xml) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(xml)) {
                    return mode;
                }
            }
            return EDIT;
        }
    }

    /**
     * Returned EffectMetadata list has the same order as its DB order
     */
    public static List<YMKPrimitiveData.EffectMetadata> getEffectsOfLook(final YMKPrimitiveData.Look look) {
        // Loads and sorts the effects on first use; once look.effectsLoaded is set, the list
        // already stored on the look is returned without touching the database.
        ensureEffectsLoaded(look);
        return look.getEffects();
    }

    /**
     * Blocks the calling thread until every effect id of the look has been resolved. It reads ids
     * in database order, resolves them concurrently through EffectLookupFunction, then restores
     * database order, because flatMap does not keep the order of its inputs.
     */
    private static void ensureEffectsLoaded(final YMKPrimitiveData.Look look) {
        if (look.effectsLoaded) { return; }

        final TraceLog.Trace effectInfoDaoByLookId = TraceLog.getTrace("PanelDataCenter", "EffectInfoDao::getIdsByLookId");
        // Sentinel with UNDEFINED mode and empty fields. The same instance is handed to the lookup
        // and to the filter after it, and items matching it are dropped before the list is
        // collected.
        final YMKPrimitiveData.EffectMetadata ungroupedEffect = new YMKPrimitiveData.EffectMetadata(
          BeautyMode.UNDEFINED, "", Collections.<String>emptyList(), null, "", null
        );

        // get database EffectInfo ids
        List<String> effectIds = new ArrayList<>();
        List<String> preloadIds = EffectInfoDao
            .getIdsByLookId(YmkDatabase.getReadableDatabase2(), look.getGuid());
        effectIds.addAll(preloadIds);
        // The trace covers only the id query, not the metadata lookups that follow.
        effectInfoDaoByLookId.close();

        // get EffectMetadata of each database effect info
        Observable<YMKPrimitiveData.EffectMetadata> effectMetadataObservable = Observable.fromIterable(effectIds)
          .flatMap(new EffectLookupFunction(look, ungroupedEffect))
          .filter(new NotSameEffectPredicate(ungroupedEffect));

        // get List<EffectMetadata> in arbitrary order
        List<YMKPrimitiveData.EffectMetadata> arbitraryEffectsInLook = FutureUtils.getUnchecked(effectMetadataObservable.toList().toFuture());

        // apply order
        Ordering<String> effectIdOrdering = Ordering.explicit(effectIds);
        // Sorts by each metadata id's position in effectIds. For example, ids [e2, e1, e3] and
        // lookup output [e1, e3, e2] give [e2, e1, e3]. Guava's explicit ordering throws if
        // effectIds holds a duplicate or if a result id is not in the list. The result is
        // immutable.
        List<YMKPrimitiveData.EffectMetadata> orderedEffectsInLook = effectIdOrdering.onResultOf(EffectFunctions.idFunction()).immutableSortedCopy(arbitraryEffectsInLook);

        look.setEffects(orderedEffectsInLook);
    }

    /**
     * Blocking preparation: it makes sure the effects are loaded, then waits until every supported
     * effect has been passed through the caching pipeline.
     */
    public static void prepareLook(final YMKPrimitiveData.Look look) {
        final TraceLog.Trace effectPreparationAll = TraceLog.getTrace("PanelDataCenter", "prepareEffectsOfLook");
        ensureEffectsLoaded(look);
        effectPreparationAll.close();


        // Cache look for makeup cam to obtain pattern mask, meta data
        {
            Observable<YMKPrimitiveData.EffectMetadata> effectMetadataObservable = Observable.fromIterable(look.getEffects());

            final TraceLog.Trace prepareMakeupCamAll = TraceLog.getTrace("PanelDataCenter", "prepareMakeupCamXXX");
            // Effects are grouped by effect id, so each id reaches EffectListFunction once, as a
            // list of all its entries. getUnchecked waits for the whole stream and rethrows any
            // failure unchecked; the collected list itself is discarded.
            FutureUtils.getUnchecked(effectMetadataObservable
                .filter(new SupportedEffectPredicate())
                .groupBy(EffectIdFunction.getInstance())
                .flatMapSingle(GroupToListFunction.getInstance())
                .flatMap(new EffectListFunction())
                .toList()
                .toFuture());
            prepareMakeupCamAll.close();
        }
        // End of Cache look for makeup cam to obtain pattern mask, meta data
    }

    /**
     * Looks up the pattern for every mode, but stores it in MakeupCamCache only for FACE_ART,
     * FACE_CONTOUR, LIP_LINER and EYE_BROW. For any other mode, or when no pattern is found,
     * nothing is cached.
     */
    private static void cachePattern(BeautyMode mode, String recentId) {
        YMKPrimitiveData.Pattern pattern = TemplateUtils.getPattern(recentId);
        if (null != pattern) {
            switch (mode) {
                case FACE_ART:
                case FACE_CONTOUR:
                case LIP_LINER:
                case EYE_BROW:
                    MakeupCamCache.getInstance().putPattern(recentId, pattern);
                    break;
                case HAIR_DYE:
                case LIP_STICK:
                case EYE_SHADOW:
                case EYE_CONTACT:
                default:
                    break;
            }
        }
    }

    /**
     * Masks are cached under recentId even when getMasksForMode fell back to a default pattern.
     * For example, WIG with "" stores the first default wig pattern's masks under the key "". A
     * null or empty mask list leaves the cache untouched.
     */
    private static void cacheMasks(BeautyMode mode, String recentId) {
        final TraceLog.Trace getPatternMasks = TraceLog.getTrace("PanelDataCenter", "TemplateUtils::getPatternMasks");
        List<YMKPrimitiveData.Mask> masks = getMasksForMode(mode, recentId);
        getPatternMasks.close();
        if (!CollectionUtils.isEmpty(masks)) {
            MakeupCamCache.getInstance().putMasks(recentId, masks);
        }
    }

    /**
     * Resolves the SKU for the mode and guid through SkuManager and hands it to SkuEffectCache,
     * which applies no sub-type.
     */
    static void cacheEffect(BeautyMode mode, String patternGuid) {
        SkuEffectCache.cacheSku(
            mode,
            SkuManager.getInstance().getSku(mode, patternGuid));
    }

    /**
     * Same as cacheEffect, but passes the item sub-type through to the SKU cache.
     */
    static void cacheEffectWithSubType(BeautyMode mode, String patternGuid, ItemSubType subType) {
        SkuEffectCache.cacheSkuWithSubType(mode,
            SkuManager.getInstance().getSku(mode, patternGuid),
            subType);
    }

    public static void cacheApplyEffects(BeautyMode mode, ApplyEffectCtrl.TemplateIds effect) {
        cacheTemplate(mode, effect.patternGuid);
        // Symmetric modes key their SKU by pattern guid and all other modes by palette guid, while
        // the template is always cached by pattern guid.
        cacheEffect(mode, BeautyModeUtils.isSymmetricMode(mode) ? effect.patternGuid : effect.paletteGuid);
    }

    /**
     * Contour and highlight are handled independently: each one that is non-null caches its
     * template and its SKU with its own sub-type, and a null part is skipped.
     */
    public static void cacheEffectsOfTemplate(BeautyMode mode, FaceContourData effects) {
        if (effects.getContour() != null) {
            cacheTemplate(mode, effects.getContour().getPatternGuid());
            cacheEffectWithSubType(mode,
                (BeautyModeUtils.isSymmetricMode(mode)) ? effects.getContour().getPatternGuid() : effects.getContour().getPaletteGuid(),
                effects.getContour().getItemSubType());
        }

        if (effects.getHighlight() != null) {
            cacheTemplate(mode, effects.getHighlight().getPatternGuid());
            cacheEffectWithSubType(mode,
                (BeautyModeUtils.isSymmetricMode(mode)) ? effects.getHighlight().getPatternGuid() : effects.getHighlight().getPaletteGuid(),
                effects.getHighlight().getItemSubType());
        }
    }

    /**
     * A null id does nothing. Otherwise the pattern is cached before the masks, and each step is
     * traced separately; an empty id still reaches cacheMasks, where the default-pattern fallback
     * can apply.
     */
    public static void cacheTemplate(BeautyMode mode, String recentId) {

        if (null != recentId) {
            final TraceLog.Trace prepareMakeupCamPattern = TraceLog.getTrace("PanelDataCenter", "prepareMakeupCamPattern");
            cachePattern(mode, recentId);
            prepareMakeupCamPattern.close();

            final TraceLog.Trace prepareMakeupCamMasks = TraceLog.getTrace("PanelDataCenter", "prepareMakeupCamMasks");
            cacheMasks(mode, recentId);
            prepareMakeupCamMasks.close();
        }
    }

    /**
     * Builds the makeup cam effect data for the given effect parameters.
     */
    public static Object createEffect(final ApplyEffectCtrl.EffectParams effectInfo) {
        // Without a pattern guid no effect is built, whatever the beauty mode.
        if (null == effectInfo.getPatternGuid()) {
            return null;
        }

        switch (effectInfo.getBeautyMode()) {
        case LIP_STICK: {
            YMKPrimitiveData.LipstickStyle newOverride = null;
            // An override style is looked up only when a style guid is given and not empty.
            if (!TextUtils.isEmpty(effectInfo.getLipstickStyleGuid())) {
                newOverride = TemplateUtils.getOverrideLipstickStyle(effectInfo.getLipstickStyleGuid());
            }

            YMKPrimitiveData.LipstickStyle toApplyData = TemplateUtils.getLipstickStyle(effectInfo.getPatternGuid());
            // The override applies only when both styles exist: the pattern's style type is kept
            // and only feather and transparency come from the override.
            if (newOverride != null && toApplyData != null) {
                toApplyData = new YMKPrimitiveData.LipstickStyle(toApplyData.getType(), newOverride.getFeather(), newOverride.getTransparency());
            }

            // The color row is keyed by palette and pattern guid together and supplies the shade
            // and the four color components.
            final ColorRecords.Item dbInfo = ColorInfoDao.getColorInfo(
                YmkDatabase.getReadableDatabase2(),
                effectInfo.getPaletteGuid(),
                effectInfo.getPatternGuid()
            );
            final int shade = dbInfo.getShade();
            LipstickColor color = new LipstickColor(dbInfo.getColor(), dbInfo.getIntensity(), dbInfo.getShine(), dbInfo.getGlitter());

            // Falls back to LipstickStyle.DEFAULT when the pattern has no lipstick style; gloss
            // and shimmer always come from the parameters.
            LipstickData ctrl = new LipstickData(toApplyData == null ? YMKPrimitiveData.LipstickStyle.DEFAULT : toApplyData, shade, color);
            ctrl.setGlossAndShimmer(effectInfo.getLipstickGloss(), effectInfo.getLipstickShimmer());
            return ctrl;
        }
        case EYE_BROW:
            return new EyebrowData.Builder()
                .setMode(effectInfo.getEyebrowMode())
                .setCurvature(effectInfo.getEyebrowCurvature())
                .setIntensity(effectInfo.getEyebrowIntensity())
                .setThickness(effectInfo.getEyebrowThickness())
                .setDefinition(effectInfo.getEyebrowDefinition())
                .setOffset(effectInfo.getEyebrowOffset())
                .setScale(effectInfo.getEyebrowScale())
                .build();
        case EYE_SHADOW:
            return new EyeShadowData.Builder()
                .setColors(effectInfo.getEyeShadowColors())
                .build();
        case FACE_CONTOUR:
            return new FaceContourData.Builder()
                .setContourIntensity(effectInfo.getContourIntensity())
                .setHighlightIntensity(effectInfo.getHighlightIntensity())
                .setFaceShape(effectInfo.getFaceShape())
                .build();
        case LIP_LINER: {
            // The stored color row is read only to supply thickness and smoothness fallbacks;
            // style, intensity, offsets and mode come straight from the parameters.
            final ColorRecords.Item ctrlData = ColorInfoDao.getColorInfo(
                YmkDatabase.getReadableDatabase2(),
                effectInfo.getPaletteGuid(),
                effectInfo.getPatternGuid()
            );
            // -1 means the value falls back to the palette's stored one
            return LipLinerData.builder()
                .setStyle(effectInfo.getLipLinerStyle())
                .setThickness(effectInfo.getLipLinerThickness() != -1 ? effectInfo.getLipLinerThickness() : ctrlData.getLinerThickness())
                .setSmoothness(effectInfo.getLipLinerSmoothness() != -1 ? effectInfo.getLipLinerSmoothness() : ctrlData.getLinerSmoothness())
                .setIntensity(effectInfo.getLipLinerIntensity())
                .setOffsetX(effectInfo.getLipLinerOffsetX())
                .setOffsetY(effectInfo.getLipLinerOffsetY())
                .setMode(effectInfo.getLipLinerMode())
                .build();
        }
        case HAIR_DYE: {
            // Dyes are created from the per-color arrays first, then every dye is given the same
            // overall intensity and shine through its setters.
            List<HairDyeData.Dye> dyes = HairDyeData.createDyes(
                    effectInfo.getHairDyeColors(),
                    effectInfo.getHairDyeColorIntensities(),
                    effectInfo.getHairDyeColorShines()
            );

            for (HairDyeData.Dye dye : dyes) {
                dye.setIntensity(effectInfo.getHairDyeIntensity());
                dye.setShine(effectInfo.getHairDyeShine());
            }

            return new HairDyeData.Builder()
                .setDyes(dyes)
                .setOmbreRange(effectInfo.getOmbreRange())
                .setOmbreLineOffset(effectInfo.getOmbreLineOffset())
                .build();
        }
        // Beauty modes without a case here produce no effect data.
        default:
            return null;
        }
    }

    /**
     * Memoizes on the palette: the first call with no colors queries TemplateUtils and stores the
     * result on the palette. Because an empty list counts as not loaded, a palette that truly has
     * no colors queries again on every call. The stored list itself is returned, not a copy.
     */
    public static List<YMKPrimitiveData.PaletteColor> getPaletteItems(YMKPrimitiveData.Palette palette) {
        List<YMKPrimitiveData.PaletteColor> paletteItems = palette.getColors();
        if (CollectionUtils.isEmpty(paletteItems)) {
            paletteItems = TemplateUtils.getPaletteColors(palette.getGuid());
            palette.setColors(paletteItems);
        }

        return paletteItems;
    }

    /**
     * Get palette items async. Should call subscribeOn(non-UI-thread) and observeOn(UI-thread)
     */
    public static Single<List<YMKPrimitiveData.PaletteColor>> getPaletteItemsAsync(final YMKPrimitiveData.Palette palette) {
        // Already loaded colors are emitted at once. Otherwise the query runs only when the Single
        // is subscribed, on whatever scheduler the caller supplies. The palette keeps the
        // modifiable list while subscribers receive an unmodifiable view of it.
        List<YMKPrimitiveData.PaletteColor> paletteItems = palette.getColors();
        if (!CollectionUtils.isEmpty(paletteItems)) {
            return Single.just(paletteItems);
        }

        return Single.fromCallable(() -> {
            List<YMKPrimitiveData.PaletteColor> loadedItems = TemplateUtils.getPaletteColors(palette.getGuid());
            palette.setColors(loadedItems);
            return Collections.unmodifiableList(loadedItems);
        });
    }

    /**
     * One last-applied payload per beauty mode, shared across threads. A ConcurrentHashMap rejects
     * null keys and values, so a null mode makes these accessors throw NullPointerException.
     */
    private static final Map<BeautyMode, Object> appliedPayloads = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Same as createEffect: the makeup cam payload for the effect parameters (null when none).
     */
    public static Object getPayload(final ApplyEffectCtrl.EffectParams effectInfo) {
        return createEffect(effectInfo);
    }

    /**
     * Records what is applied for the mode; a null payload clears it.
     */
    public static void setApplied(BeautyMode mode, Object payload) {
        // Removing the entry stands in for storing null, which the concurrent map would reject.
        if (payload == null) {
            appliedPayloads.remove(mode);
        } else {
            appliedPayloads.put(mode, payload);
        }
    }

    /**
     * What setApplied last recorded for the mode, or null.
     */
    public static Object getApplied(BeautyMode mode) {
        return appliedPayloads.get(mode);
    }

    /**
     * The palette's colors as effect colors: fresh copies, so callers may change their
     * intensities. An unknown (null) palette has none.
     */
    public static List<YMKPrimitiveData.Color> getColors(YMKPrimitiveData.Palette palette) {
        // A null palette gets an empty modifiable list. Otherwise each stored color is wrapped
        // through the Color(PaletteColor) constructor, loading the palette's colors first through
        // getPaletteItems if needed.
        List<YMKPrimitiveData.Color> colors = new ArrayList<>();
        if (palette == null) {
            return colors;
        }
        for (YMKPrimitiveData.PaletteColor color : getPaletteItems(palette)) {
            colors.add(new YMKPrimitiveData.Color(color));
        }
        return colors;
    }

    /**
     * The palette's colors as stored (empty for a null palette).
     */
    public static List<YMKPrimitiveData.PaletteColor> getColorConfigs(YMKPrimitiveData.Palette palette) {
        // A null palette gets the shared immutable empty list; a real palette gets its own
        // memoized list, so changes to that list are seen by the palette.
        return palette == null ? Collections.<YMKPrimitiveData.PaletteColor>emptyList() : getPaletteItems(palette);
    }

    /**
     * The colors of a palette as make-up colors; an empty list for EMPTY or a palette that is not
     * stored.
     */
    public static List<YMKPrimitiveData.MakeupColor> getPaletteColors(YMKPrimitiveData.PaletteInfo palette) {
        // EMPTY is matched by identity. Palette instances use the memoized getPaletteItems, while
        // any other PaletteInfo queries TemplateUtils each time and caches nothing. The result is
        // always a new list, so callers can change it without affecting the palette.
        if (palette == null || palette == YMKPrimitiveData.PaletteInfo.EMPTY) {
            return new ArrayList<>();
        }
        List<YMKPrimitiveData.PaletteColor> items = palette instanceof YMKPrimitiveData.Palette
                ? getPaletteItems((YMKPrimitiveData.Palette) palette)
                : TemplateUtils.getPaletteColors(palette.getGuid());
        return new ArrayList<YMKPrimitiveData.MakeupColor>(items);
    }

    /**
     * getPaletteColors, run when subscribed.
     */
    public static Single<List<YMKPrimitiveData.MakeupColor>> loadPaletteColors(final YMKPrimitiveData.PaletteInfo palette) {
        // No scheduler is attached, so the lookup runs on the thread that subscribes unless the
        // caller adds subscribeOn.
        return Single.fromCallable(() -> getPaletteColors(palette));
    }

    /**
     * The guids of the patterns of the mode, downloaded ones first.
     */
    public static List<String> getPatternGuids(BeautyMode mode) {
        // Uses fetchAll = true, so downloaded ids come first in reverse query order, followed by
        // the default ids.
        return getTemplateIds(mode, true);
    }

    /**
     * The masks of a pattern, in mask order.
     */
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid) {
        return TemplateUtils.getPatternMasks(patternGuid);
    }

    /**
     * The masks of an eye-shadow pattern, in mask order.
     */
    public static List<YMKPrimitiveData.Mask> getEyeShadowMasks(String patternGuid) {
        // Uses the same TemplateUtils mask lookup as getMasks; no eye-shadow filtering is done
        // here.
        return TemplateUtils.getPatternMasks(patternGuid);
    }

    /**
     * The effects of the look, with their colors, in store order.
     */
    public static List<YMKPrimitiveData.EffectEntry> getEffects(YMKPrimitiveData.Look look) {
        return TemplateUtils.getEffectEntries(look);
    }

    /**
     * The stored effect the reference names.
     */
    public static YMKPrimitiveData.EffectInfo queryEffect(YMKPrimitiveData.Effect effect) {
        // Only the effect id of the reference is used for the lookup.
        return TemplateUtils.queryEffectInfo(effect.getEffectId());
    }

    /**
     * Whether the eyebrow pattern uses the original eyebrow mode; never for an intensity above 17.
     */
    public static boolean isOriginalEyebrowMode(float intensity, String patternGuid) {
        // The threshold is checked before any query, so 17.5 returns false at once while 17 still
        // reads the pattern.
        if (intensity > 17f) {
            return false;
        }

        // A missing pattern counts as not original; otherwise its eyebrow info mode must equal
        // EYEBROW_ORIGINAL_MODE.
        YMKPrimitiveData.Pattern pattern = TemplateUtils.getPattern(patternGuid);
        return pattern != null &&
            pattern.getEyebrowInfo().getMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
    }

    /**
     * Static helpers over the SKU set tables. The synchronous readers call
     * ThreadChecks.checkWorkerThread before reading, and the asynchronous ones return Rx types
     * subscribed on the io scheduler.
     */
    public static final class SkuSetManager {

        public static Single<List<String>> loadSkuSetItemIds(final String skuSetId) {
            // The query runs lazily on the io scheduler when the Single is subscribed.
            return Single.fromCallable(() -> SkuSetDao.querySkuIds(YmkDatabase.getReadableDatabase2(), skuSetId))
                .subscribeOn(Schedulers.io());
        }

        /**
         * The log line runs when this method is called, but the merge runs only when the
         * Completable is subscribed, on io. Server sets missing locally are saved. Newer ones
         * (local lastModified strictly lower) are deleted and re-saved; up-to-date local
         * live-share sets are passed to resetLiveShare. Any other match is left as is. With
         * isLiveShare true, local sets the server list lacks are deleted unless they are
         * live-share. For example, local {A(1), B(5), C} with server [A(2), B(5), D] re-saves A,
         * keeps B, saves D, and deletes C if C is not live-share.
         */
        public static Completable syncSkuSets(final Iterable<SkuSetResponse.SkuSet> skuSets,
                                              final boolean isLiveShare) {
            Log.info("PanelDataCenter", "Start syncSkuSetDBWithServer");
            return Completable.fromRunnable(() -> {
                SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
                // The whole merge, including the per-set deletes and inserts, runs inside one
                // transaction on the writable database.
                SqlUtils.runInTransaction(database, () -> {
                    Map<String, com.torletro.youcammakeup.database.ymk.skuset.SkuSet> localSkuSets = SkuSetDao.queryAllAsMap(database);
                    // removing from the key set also removes the entry from the map
                    Set<String> unsyncedIds = localSkuSets.keySet();
                    for (SkuSetResponse.SkuSet skuSet : skuSets) {
                        com.torletro.youcammakeup.database.ymk.skuset.SkuSet localSkuSet = localSkuSets.get(skuSet.skuSetId);
                        if (localSkuSet == null) {
                            // A set that is new locally is never in unsyncedIds, so no removal is
                            // needed here; it is stored as not live-share.
                            saveSkuSet(database, skuSet, false);
                            continue;
                        }
                        // Equal timestamps do not count as newer, so a set with an unchanged
                        // lastModified keeps its local rows.
                        if (localSkuSet.getLastModified() < skuSet.lastModified) {
                            deleteSkuSet(database, skuSet.skuSetId);
                            saveSkuSet(database, skuSet, false);
                            unsyncedIds.remove(skuSet.skuSetId);
                            continue;
                        }
                        if (localSkuSet.isLiveShare()) {
                            SkuSetDao.resetLiveShare(database, Collections.singletonList(skuSet.skuSetId));
                            unsyncedIds.remove(skuSet.skuSetId);
                            continue;
                        }
                        unsyncedIds.remove(skuSet.skuSetId);
                    }
                    if (isLiveShare) {
                        // unsyncedIds now holds only ids still present in localSkuSets, so get
                        // cannot miss here.
                        for (String skuSetId : unsyncedIds) {
                            if (!localSkuSets.get(skuSetId).isLiveShare()) {
                                deleteSkuSet(database, skuSetId);
                            }
                        }
                    }
                });
            }).subscribeOn(Schedulers.io());
        }

        public static Optional<com.torletro.youcammakeup.database.ymk.skuset.SkuSet> getSkuSet(final String skuSetId) {
            // Throws through ThreadChecks when called on a thread it does not accept as a worker;
            // absent when no row matches.
            ThreadChecks.checkWorkerThread();
            return SkuSetDao.query(YmkDatabase.getReadableDatabase2(), skuSetId);
        }

        public static Single<List<com.torletro.youcammakeup.database.ymk.skuset.SkuSet>> getSkuSetsAsync(final List<String> skuSetIds) {
            // Reads the requested sets lazily on the io scheduler; the ids are passed to queryList
            // as given.
            return Single.fromCallable(() -> SkuSetDao.queryList(YmkDatabase.getReadableDatabase2(), skuSetIds))
                .subscribeOn(Schedulers.io());
        }

        public static Collection<SkuSetItem> getSkuSetItems(final String skuSetId) {
            ThreadChecks.checkWorkerThread();
            return SkuSetItemDao.getBySkuSetId(YmkDatabase.getReadableDatabase2(), skuSetId);
        }

        // Get SkuSetItem@skuSetId and its corresponded ColorReference pairs
        public static List<Pair<SkuSetItem, SupportedPattern.ColorReference>> getSkuSetItemColorPairs(final String skuSetId) {
            // Only the first supported pattern of the set is used. Each of its color references is
            // paired with the first item whose item guid equals the reference's paletteGuid. For
            // example, references [p1, p2, p3] with items for p3 and p1 give [(item p3... no),
            // (item p1, p1), (item p3, p3)] in reference order, and p2 is logged and skipped. Any
            // empty or missing input gives an empty list.
            ThreadChecks.checkWorkerThread();

            // Step 1: Get SupportedPattern from SkuSetId
            List<SupportedPattern> suppotredPatterns = getSupportedPatterns(skuSetId);
            if (CollectionUtils.isEmpty(suppotredPatterns)) {
                Log.e("PanelDataCenter", "[getSkuSetItemAndColorReferencePairs] suppotredPatterns is empty, " + "skuSetId=" + skuSetId);
                return Collections.emptyList();
            }

            // Step 2: Only the first supported pattern is used
            SupportedPattern.Metadata supportedPattern = suppotredPatterns.get(0).getMetadata();
            if (supportedPattern == null) {
                Log.e("PanelDataCenter", "[getSkuSetItemAndColorReferencePairs] supportedPattern.getMetadata() is null, " + "skuSetId=" + skuSetId);
                return Collections.emptyList();
            }

            // Step 3: From SkuSetId => SkuItem
            Collection<SkuSetItem> skuSetItems = SkuSetItemDao.getBySkuSetId(YmkDatabase.getReadableDatabase2(), skuSetId);

            // Step 4: From ColorReference => SkuItem
            ImmutableList.Builder<Pair<SkuSetItem, SupportedPattern.ColorReference>> builder = ImmutableList.builder();
            // The labelled continue stops scanning at the first matching item, so each color
            // reference yields at most one pair, even when several items share its guid.
            colorRef:
            for (SupportedPattern.ColorReference colorRef : supportedPattern.colorReferences) {
                for (SkuSetItem skuSetItem : skuSetItems) {
                    if (colorRef.paletteGuid.equals(skuSetItem.getItemGuid())) {
                        builder.add(Pair.create(skuSetItem, colorRef));
                        continue colorRef;
                    }
                }

                Log.e("PanelDataCenter", "skuSetId guid=" + skuSetId + " without skuSetItem guid=" + colorRef.getGuid() + " which in supportedPattern");
            }

            // The returned list is immutable and keeps the order of the color references.
            return builder.build();
        }

        public static List<SupportedPattern> getSupportedPatterns(final String skuSetId) {
            ThreadChecks.checkWorkerThread();
            return SupportedPatternDao.getBySkuSetId(YmkDatabase.getReadableDatabase2(), skuSetId);
        }

        /**
         * Removes the set row, its items and its supported patterns in one transaction, so none of
         * the three tables is left with rows for a deleted set.
         */
        public static void deleteSkuSet(SQLiteDatabase database, final String skuSetId) {
            ThreadChecks.checkWorkerThread();
            SqlUtils.runInTransaction(
                database,
                () -> {
                    SkuSetDao.delete(database, skuSetId);
                    SkuSetItemDao.deleteBySkuSetId(database, skuSetId);
                    SupportedPatternDao.deleteBySkuSetId(database, skuSetId);
                }
            );
        }

        /**
         * Inserts the set row, one item row per SKU item reference and one row per supported
         * pattern. It opens no transaction of its own; syncSkuSets calls it inside its
         * transaction. Every item's metadata is the JSON of an empty map, that is "{}".
         */
        public static void saveSkuSet(SQLiteDatabase database, final SkuSetResponse.SkuSet skuSet, boolean isLiveShare) {
            SkuSetDao.insert(
                database,
                new com.torletro.youcammakeup.database.ymk.skuset.SkuSet.Builder(skuSet.skuSetId)
                    .setType(skuSet.type)
                    .setVendor(skuSet.vendor)
                    .setCustomerId(skuSet.customerId)
                    .setLastModified(skuSet.lastModified)
                    .setMakeupVersion(skuSet.makeupVersion)
                    .setInfo(buildSkuSetInfo(skuSet))
                    .setLiveShare(isLiveShare)
                    .build()
            );
            for (SkuSetResponse.SkuItemRef skuItemRef : skuSet.getSkuItems()) {
                SkuSetItemDao.insert(
                    database,
                    new SkuSetItem.Builder(skuSet.skuSetId)
                        .setSkuGuid(skuItemRef.skuGuid)
                        .setItemGuid(skuItemRef.itemGuid)
                        .setMetadataJson(NetworkJson.GSON.toJson(Collections.emptyMap()))
                        .build()
                );
            }
            for (SkuSetResponse.Pattern supportedPattern : skuSet.getSupportedPatterns()) {
                SupportedPatternDao.insert(database,
                    new SupportedPattern.Builder(skuSet.skuSetId)
                        .setPatternGuid(supportedPattern.patternGuid)
                        .setMetadata(buildPatternMetadata(supportedPattern)).build()
                );
            }
        }

        /**
         * Copies only the name, thumbnail and shopping URL from the server set into the stored
         * info.
         */
        public static com.torletro.youcammakeup.database.ymk.skuset.SkuSet.Info buildSkuSetInfo(SkuSetResponse.SkuSet skuSet) {
            com.torletro.youcammakeup.database.ymk.skuset.SkuSet.Info skuSetInfo = new com.torletro.youcammakeup.database.ymk.skuset.SkuSet.Info();
            skuSetInfo.name = skuSet.name;
            skuSetInfo.thumbnail = skuSet.thumbnail;
            skuSetInfo.shoppingUrl = skuSet.shoppingUrl;
            return skuSetInfo;
        }

        /**
         * Copies the thumbnail, color references and ombre settings from the server pattern; the
         * color references later drive getSkuSetItemColorPairs.
         */
        private static SupportedPattern.Metadata buildPatternMetadata(SkuSetResponse.Pattern supportedPattern) {
            SupportedPattern.Metadata patternInfo = new SupportedPattern.Metadata();
            patternInfo.thumbnail = supportedPattern.thumbnail;
            patternInfo.colorReferences = supportedPattern.getColorReferences();
            patternInfo.ombreRange = supportedPattern.ombreRange;
            patternInfo.ombreLineOffset = supportedPattern.ombreLineOffset;
            return patternInfo;
        }
    }

    /**
     * SKU set queries by the API layer. The rows are the SKU set tables' (SkuSetManager).
     */
    public static final class SkuSets {

        /**
         * Private constructor: the class only holds static methods.
         */
        private SkuSets() {
        }

        /**
         * The stored SKU set with the id (absent when it is not stored). Runs on a worker thread.
         */
        public static Optional<com.torletro.youcammakeup.database.ymk.skuset.SkuSetMetadata> getSkuSet(String skuSetId) {
            // Re-wraps the stored SkuSet as an Optional of SkuSetMetadata, a type SkuSet is
            // assignable to. The worker-thread check in SkuSetManager.getSkuSet still applies.
            return Optional.<com.torletro.youcammakeup.database.ymk.skuset.SkuSetMetadata>fromNullable(
                    SkuSetManager.getSkuSet(skuSetId).orNull());
        }

        /**
         * The ids of the stored, not deleted SKU sets of the feature type (case-insensitive).
         */
        public static Single<List<String>> queryIdsByFeatureType(final String featureType) {
            // A null feature type is bound as "", since Android rejects null bind arguments.
            // Matching ignores case, deleted rows are excluded, and rowid ordering keeps insertion
            // order. The cursor is closed in finally, even when reading fails.
            return Single.fromCallable(() -> {
                List<String> ids = new ArrayList<>();
                android.database.Cursor c = YmkDatabase.getReadableDatabase2().rawQuery(
                        "SELECT SkuSetID FROM SkuSet WHERE Type=? COLLATE NOCASE AND IsDeleted=0 ORDER BY rowid",
                        new String[]{featureType == null ? "" : featureType});
                try {
                    while (c.moveToNext()) {
                        ids.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
                return ids;
            }).subscribeOn(Schedulers.io());
        }

        /**
         * The stored SKU sets with the ids, in store order.
         */
        public static Single<List<com.torletro.youcammakeup.database.ymk.skuset.SkuSetData>> querySkuSets(final List<String> skuSetIds) {
            // Copies the loaded sets into a list typed by their SkuSetData view; the order is
            // whatever queryList returns.
            return SkuSetManager.getSkuSetsAsync(skuSetIds)
                    .map(skuSets -> new ArrayList<com.torletro.youcammakeup.database.ymk.skuset.SkuSetData>(skuSets));
        }
    }

    /**
     * The items of a SKU set.
     */
    public static final class SkuSet {

        private SkuSet() {
        }

        /**
         * One Pair(SkuSetItemData, SkuSetEntry.Data) per color reference of the set's supported
         * pattern that names one of its items, in color-reference order: the item and its entry
         * data (color index, sort order, priority).
         */
        public static List<Pair<com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemData, com.torletro.youcammakeup.database.ymk.skuset.SkuSetEntry.Data>> getItems(String skuSetId) {
            // Entry data comes from the item itself through getEntryData. The color reference of
            // each pair only decides which items appear and in which order, so unmatched
            // references produce no entry.
            List<Pair<com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemData, com.torletro.youcammakeup.database.ymk.skuset.SkuSetEntry.Data>> items = new ArrayList<>();
            for (Pair<SkuSetItem, SupportedPattern.ColorReference> pair : SkuSetManager.getSkuSetItemColorPairs(skuSetId)) {
                items.add(Pair.<com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemData, com.torletro.youcammakeup.database.ymk.skuset.SkuSetEntry.Data>create(
                        pair.first, pair.first.getEntryData()));
            }
            return items;
        }
    }

    /**
     * SKU set data for the effect and sync code.
     */
    public static final class SkuSetData {

        private SkuSetData() {
        }

        /**
         * The supported (hair dye) patterns of the SKU set.
         */
        public static List<SupportedPattern> getHairDyePatterns(String skuSetId) {
            // Returns every supported pattern of the set, not only hair-dye ones; this method does
            // no filtering.
            return SkuSetManager.getSupportedPatterns(skuSetId);
        }

        /**
         * Pairs of (SkuSetItem, ColorReference) of the set.
         */
        public static List<Pair<SkuSetItem, SupportedPattern.ColorReference>> getSkuPairs(String skuSetId) {
            // Same pairs as SkuSetManager.getSkuSetItemColorPairs, including its
            // first-pattern-only rule and worker-thread check.
            return SkuSetManager.getSkuSetItemColorPairs(skuSetId);
        }

        public static Optional<com.torletro.youcammakeup.database.ymk.skuset.SkuSet> getSkuSet(String skuSetId) {
            return SkuSetManager.getSkuSet(skuSetId);
        }

        public static Collection<SkuSetItem> getSkus(String skuSetId) {
            return SkuSetManager.getSkuSetItems(skuSetId);
        }

        public static Single<List<com.torletro.youcammakeup.database.ymk.skuset.SkuSet>> query(List<String> skuSetIds) {
            return SkuSetManager.getSkuSetsAsync(skuSetIds);
        }

        /**
         * Merges the server's list into the database (SkuSetManager.syncSkuSets); with
         * removeOthers, stored sets the list lacks are deleted.
         */
        @SuppressWarnings("unchecked")
        public static Completable syncToDatabase(List<? extends SkuSetResponse.SkuSet> skuSets, boolean removeOthers) {
            // The unchecked cast only widens the wildcard list for the Iterable parameter.
            // removeOthers is passed as syncSkuSets' isLiveShare flag, which is what enables
            // deleting the unmatched non-live-share sets.
            return SkuSetManager.syncSkuSets((List<SkuSetResponse.SkuSet>) skuSets, removeOthers);
        }
    }

    /**
     * Holds one parsed tattoo mask: its id, image name, position, seven anchor points, two
     * eye-shadow sides, thickness, blend mode and opacity. The static parsers map text to the
     * enums case-insensitively, each with its own default for unknown text.
     */
    public static class TattooMask {
        private final String id;
        private final String name;
        private final TattooPosition position;
        private final Point point1;
        private final Point point2;
        private final Point point3;
        private final Point point4;
        private final TattooEyeShadowSide firstEyeShadowSide;
        private final Point point5;
        private final Point point6;
        private final Point point7;
        private final int thickness;
        /**
         * Both getEyeShadowSide and getSide return this field; firstEyeShadowSide is kept
         * separately.
         */
        private final TattooEyeShadowSide eyeShadowSide;
        private final TattooBlendMode blendMode;
        private final int opacity;

        public TattooMask(String id, String name, TattooPosition position,
                          Point point1, Point point2, Point point3, Point point4,
                          TattooEyeShadowSide firstEyeShadowSide,
                          Point point5, Point point6, Point point7, int thickness,
                          TattooEyeShadowSide eyeShadowSide,
                          TattooBlendMode blendMode, int opacity) {
            this.id = id;
            this.name = name;
            this.position = position;
            this.point1 = point1;
            this.point2 = point2;
            this.point3 = point3;
            this.point4 = point4;
            this.firstEyeShadowSide = firstEyeShadowSide;
            this.point5 = point5;
            this.point6 = point6;
            this.point7 = point7;
            this.thickness = thickness;
            this.eyeShadowSide = eyeShadowSide;
            this.blendMode = blendMode;
            this.opacity = opacity;
        }

        /**
         * Case-insensitive match on the enum names; unknown text yields NONE, and null text throws
         * NullPointerException.
         */
        public static TattooPosition parsePosition(String position) {
            if (position.equalsIgnoreCase(TattooPosition.LEFT.name())) {
                return TattooPosition.LEFT;
            } else if (position.equalsIgnoreCase(TattooPosition.RIGHT.name())) {
                return TattooPosition.RIGHT;
            } else if (position.equalsIgnoreCase(TattooPosition.UPPER.name())) {
                return TattooPosition.UPPER;
            } else if (position.equalsIgnoreCase(TattooPosition.LOWER.name())) {
                return TattooPosition.LOWER;
            }

            return TattooPosition.NONE;
        }

        /**
         * Unknown text falls back to BOTH, the same result as an explicit "both"; null text throws
         * NullPointerException.
         */
        public static TattooEyeShadowSide parseEyeShadowSide(String name) {
            if (name.equalsIgnoreCase(TattooEyeShadowSide.BOTH.name())) {
                return TattooEyeShadowSide.BOTH;
            } else if (name.equalsIgnoreCase(TattooEyeShadowSide.LEFT.name())) {
                return TattooEyeShadowSide.LEFT;
            } else if (name.equalsIgnoreCase(TattooEyeShadowSide.RIGHT.name())) {
                return TattooEyeShadowSide.RIGHT;
            }

            return TattooEyeShadowSide.BOTH;
        }

        /**
         * Unknown text falls back to NORMAL_ON_SKIN; null text throws NullPointerException.
         */
        public static TattooBlendMode parseBlendMode(String name) {
            if (name.equalsIgnoreCase(TattooBlendMode.NORMAL_ON_SKIN.name())) {
                return TattooBlendMode.NORMAL_ON_SKIN;
            } else if (name.equalsIgnoreCase(TattooBlendMode.NORMAL.name())) {
                return TattooBlendMode.NORMAL;
            } else if (name.equalsIgnoreCase(TattooBlendMode.MULTIPLY_ON_SKIN.name())) {
                return TattooBlendMode.MULTIPLY_ON_SKIN;
            } else if (name.equalsIgnoreCase(TattooBlendMode.MULTIPLY.name())) {
                return TattooBlendMode.MULTIPLY;
            } else if (name.equalsIgnoreCase(TattooBlendMode.NATURE_ON_SKIN.name())) {
                return TattooBlendMode.NATURE_ON_SKIN;
            } else if (name.equalsIgnoreCase(TattooBlendMode.NATURE.name())) {
                return TattooBlendMode.NATURE;
            }

            return TattooBlendMode.NORMAL_ON_SKIN;
        }

        /**
         * Maps each blend mode to an explicit index from 0 to 5, which matches the declaration
         * order: MULTIPLY gives 3. Because the mapping is explicit, reordering the enum does not
         * change these indices. Null gives 0.
         */
        public static int toBlendModeIndex(TattooBlendMode mode) {
            if (mode == TattooBlendMode.NORMAL_ON_SKIN) {
                return 0;
            } else if (mode == TattooBlendMode.NORMAL) {
                return 1;
            } else if (mode == TattooBlendMode.MULTIPLY_ON_SKIN) {
                return 2;
            } else if (mode == TattooBlendMode.MULTIPLY) {
                return 3;
            } else if (mode == TattooBlendMode.NATURE_ON_SKIN) {
                return 4;
            } else if (mode == TattooBlendMode.NATURE) {
                return 5;
            } else {
                return 0;
            }
        }

        public String getName() {
            return name;
        }

        public TattooPosition getPosition() {
            return position;
        }

        public Point getPoint1() {
            return point1;
        }

        public Point getPoint2() {
            return point2;
        }

        public Point getPoint3() {
            return point3;
        }

        public Point getPoint4() {
            return point4;
        }

        public Point getPoint5() {
            return point5;
        }

        public Point getPoint6() {
            return point6;
        }

        public Point getPoint7() {
            return point7;
        }

        public TattooEyeShadowSide getEyeShadowSide() {
            return eyeShadowSide;
        }

        public TattooBlendMode getBlendMode() {
            return blendMode;
        }

        public int getOpacity() {
            return opacity;
        }

        /**
         * The mask image path.
         */
        public String getPath() {
            // The name field doubles as the image path.
            return name;
        }

        /**
         * The palette color of the mask: its 1-based mask index less one (0 when the index is
         * unreadable).
         */
        public int getColorIndex() {
            // For example, " 3 " gives 2, "0" gives 0 because of the max, and "abc" or a null id
            // throw a runtime exception that is caught, giving 0.
            try {
                return Math.max(0, Integer.parseInt(id.trim()) - 1);
            } catch (RuntimeException e) {
                return 0;
            }
        }

        public TattooEyeShadowSide getSide() {
            return eyeShadowSide;
        }

        /**
         * Named aliases over the same points: point1 and point4 are the left and right corners,
         * point2 and point3 the left upper and down points, and point5 to point7 the upper-left,
         * lower-left and lower-right points.
         */
        public Point getLeftCorner() {
            return point1;
        }

        public Point getLeftUpper() {
            return point2;
        }

        public Point getLeftDown() {
            return point3;
        }

        public Point getRightCorner() {
            return point4;
        }

        public Point getUpperLeft() {
            return point5;
        }

        public Point getLowerLeft() {
            return point6;
        }

        public Point getLowerRight() {
            return point7;
        }

        public static int toNativeBlendMode(TattooBlendMode mode) {
            // Same index as toBlendModeIndex.
            return toBlendModeIndex(mode);
        }

        public enum TattooPosition {
            LEFT,
            RIGHT,
            UPPER,
            LOWER,
            NONE,
        }

        public enum TattooEyeShadowSide {
            BOTH,
            LEFT,
            RIGHT,
        }

        /**
         * Declaration order matches the indices from toBlendModeIndex, although that method maps
         * each constant explicitly.
         */
        public enum TattooBlendMode {
            NORMAL_ON_SKIN,
            NORMAL,
            MULTIPLY_ON_SKIN,
            MULTIPLY,
            NATURE_ON_SKIN,
            NATURE,
        }
    }

    /**
     * Wraps a TemplateData that is either empty or parsed from a DOM node; both JSON accessors
     * delegate to it.
     */
    @Deprecated
    private static class DeprecatedTemplateBase {
        private final TemplateData template;

        public DeprecatedTemplateBase() {
            this.template = new TemplateData();
        }

        public DeprecatedTemplateBase(Node node) {
            this.template = new TemplateData(node);
        }

        public final JSONObject toJson() {
            return this.template.toJson();
        }

        /**
         * Same as toJson.
         */
        public final JSONObject JSONObject() {
            return toJson();
        }
    }

    /**
     * Has only the implicit no-argument constructor, so it always wraps an empty TemplateData.
     */
    @Deprecated
    public static class DeprecatedTemplate extends DeprecatedTemplateBase {
    }

    @Deprecated
    public static class DeprecatedTemplateWithNode extends DeprecatedTemplateBase {
        /**
         * Exposes both base constructors, so this variant can also be built from a DOM node.
         */
        public DeprecatedTemplateWithNode() {
            super();
        }

        public DeprecatedTemplateWithNode(Node node) {
            super(node);
        }
    }

    /**
     * Sort-key function for ensureEffectsLoaded. An enum singleton gives one shared stateless
     * Function instance.
     */
    private static final class EffectFunctions {
        private enum GetIdFunction implements Function<YMKPrimitiveData.EffectMetadata, String> {
            INSTANCE;

            @Override
            public String apply(YMKPrimitiveData.EffectMetadata input) {
                return input.getId();
            }
        }

        public static Function<YMKPrimitiveData.EffectMetadata, String> idFunction() {
            return EffectFunctions.GetIdFunction.INSTANCE;
        }
    }
}
