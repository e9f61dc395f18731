/*
 * Edits a still photo on one daemon edit thread. detectFace stores the photo, its faces and the
 * chosen face, then restarts the editing session. Each apply, clear or intensity call takes a new
 * sequence number and builds configurations, with downloads and product mapping on io threads. On
 * the edit thread it then checks that no newer call has started, updates the effect map and
 * renders a fresh bitmap from the source pixels. Results reach callbacks on the main thread. A
 * call that a newer one overtakes ends with SkipCallbackException and reports nothing. release
 * cancels pending work and clears all state on the edit thread.
 */
package com.renvivel.mcsdk;

import android.graphics.Bitmap;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.check.Checks;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.EffectRenderer;
import com.pf.makeupcam.camera.FaceContourPayload;
import com.pf.ymk.engine.FaceData2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.renvivel.mcsdk.internal.DisposableCancelable;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.renvivel.mcsdk.internal.SkipCallbackException;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceRectVector;
import com.torletro.youcammakeup.jniproxy.UIVenus;
import com.torletro.youcammakeup.kernelctrl.EditorSession;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSession;
import com.torletro.youcammakeup.skuset.util.SkuSets;
import com.torletro.youcammakeup.template.PanelDataCenter;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Does the work of {@link PhotoEditor}: finds the faces of a photo, keeps the effects applied to
 * the chosen face (one per makeup effect type) and renders the photo with them through the
 * engine. Every change answers with the newly rendered photo.
 */
final class PhotoEditorInternal {

    /** All edits of one editor run one after another on this thread. */
    private final ExecutorService editExecutor = Executors.newSingleThreadExecutor(runnable -> {
        // The edit thread is named so it is easy to spot in thread dumps.
        Thread thread = new Thread(runnable, "PhotoEditorInternal#editExecutor");
        // As a daemon thread, it does not keep the JVM alive on its own.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Work subscribed or observed on this scheduler runs on the single edit thread, so updates to
     * the effect map and renders never overlap.
     */
    private final Scheduler editScheduler = Schedulers.from(editExecutor);
    /**
     * Sequence number of the latest apply-type call. Each call takes incrementAndGet on the main
     * thread, and checkApplyTask compares it again on the edit thread. For example, if calls 5 and
     * 6 are both issued before task 5 reaches the edit thread, task 5 throws SkipCallbackException
     * and only call 6 reports.
     */
    private final AtomicInteger applyTaskSn = new AtomicInteger();
    /**
     * Every subscription is added here so that release can dispose of them all at once; a disposed
     * subscription never calls back.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Builds every configuration this editor stores, both new ones and rebuilt copies.
     */
    private final ApplyEffectCtrl applyEffectCtrl = new ApplyEffectCtrl();
    /** The applied effects, keyed by effect type; only changed on the edit thread. */
    private final Map<MakeupEffect, ApplyEffectCtrl.Configuration> effects = Collections.synchronizedMap(new EnumMap<>(MakeupEffect.class));

    /**
     * The photo given to detectFace. render only copies its pixels out, so every render starts
     * again from the unedited photo.
     */
    @Nullable
    private volatile Bitmap source;
    /**
     * The faces found in source. setFace2 accepts only members of this list, compared with equals.
     */
    private volatile List<FaceData2> faces = Collections.emptyList();
    /**
     * The face that effects are drawn on. It is null when the photo has no face, and render then
     * throws.
     */
    @Nullable
    private volatile FaceData2 face;
    private volatile boolean skipCache;
    /**
     * Set once by release, so a second call to release returns at once.
     */
    private volatile boolean released;
    /**
     * Not volatile: it is read and written only in startSession and in the release cleanup, and
     * both run on the edit thread.
     */
    @Nullable
    private BeautifierSession session;
    /**
     * Starts as NOP, so the first newCancelable has nothing to cancel.
     */
    private Cancelable currentCancelable = DisposableCancelable.NOP;

    PhotoEditorInternal() {
    }

    /**
     * Substitutes the NOP callback, so the subscribe code never has to check for null.
     */
    private static PhotoEditor.ApplyCallback nonNull(@Nullable PhotoEditor.ApplyCallback callback) {
        return callback == null ? PhotoEditor.ApplyCallback.NOP : callback;
    }

    // ---- faces ----

    /**
     * Finds the faces of the photo, which becomes the photo later edits render. The first face is
     * chosen until setFace2 picks another.
     */
    @MainThread
    void detectFace(@NonNull final Bitmap bitmap, @Nullable PhotoEditor.DetectFaceCallback callback) {
        Checks.checkNotNull(bitmap, "bitmap can't be null");
        final PhotoEditor.DetectFaceCallback nonNullCallback = callback == null ? PhotoEditor.DetectFaceCallback.NOP : callback;
        // Detection and every state change below run on the edit thread, so they cannot interleave
        // with a render of the previous photo. detectFace takes no sequence number, so an apply
        // that is already queued still runs afterwards, against the new photo.
        Disposable disposable = Single
                .fromCallable(() -> {
                    List<FaceData2> found = detect(bitmap.getWidth(), bitmap.getHeight());
                    source = bitmap;
                    faces = found;
                    // The first face is chosen. With no faces, face is null and every edit fails
                    // in render until a photo with a face is detected.
                    face = found.isEmpty() ? null : found.get(0);
                    // Effects from the previous photo are dropped so they are not drawn on the new
                    // one.
                    effects.clear();
                    // The session restarts with the new photo and face. With no face, the old
                    // session ends and session stays null.
                    startSession();
                    List<FaceData> result = new ArrayList<>(found.size());
                    for (FaceData2 faceData : found) {
                        // Each engine face is wrapped as a public FaceData. setFace2 later
                        // compares the wrapped face against the faces list.
                        result.add(new FaceData(faceData));
                    }
                    return result;
                })
                .subscribeOn(editScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.debug("PhotoEditorInternal", "[detectFace] faces=" + result.size());
                    nonNullCallback.onSuccess(result);
                }, throwable -> {
                    Log.error("PhotoEditorInternal", "[detectFace] failed", throwable);
                    // The throwable is turned into the public error code by
                    // ErrorCodes.fromThrowable.
                    nonNullCallback.onFailure(ErrorCodes.fromThrowable(throwable));
                });
        disposables.add(disposable);
    }

    private static List<FaceData2> detect(int width, int height) {
        FaceRectVector rects = new FaceRectVector();
        try {
            // count is the number of rects the engine filled. For example, two faces give
            // FaceData2(0) and FaceData2(1), each carrying its rect.
            int count = UIVenus.detectFaces(width, height, rects);
            List<FaceData2> result = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                FaceData2 faceData = new FaceData2(i);
                faceData.setFaceRect(rects.get(i));
                result.add(faceData);
            }
            return result;
        } finally {
            // The native vector is freed in finally, so its memory is released even when detection
            // or copying throws.
            rects.delete();
        }
    }

    /**
     * Chooses the face effects go to. Only a face of the current photo's detection is accepted.
     */
    boolean setFace2(@Nullable FaceData faceData) {
        // A null face, or a face from an earlier detectFace, is rejected with false, and the
        // chosen face is left as it was.
        if (faceData == null || !faces.contains(faceData.face)) {
            Log.warn("PhotoEditorInternal", "setFace2::face is not one of the detected faces. face=" + faceData);
            return false;
        }
        // Applied effects are kept. No render is started here, so the new face shows only after
        // the next edit renders.
        face = faceData.face;
        // The session restart is queued on the edit thread, behind any edit that is still pending.
        editScheduler.scheduleDirect(this::startSession);
        return true;
    }

    /** Makes the photo and chosen face the still-photo editing session. */
    private void startSession() {
        // The volatile fields are read once, so the check and the start see the same photo and
        // face.
        Bitmap photo = source;
        FaceData2 target = face;
        // The previous session, which may be null, ends before another one starts.
        EditorSession.getInstance().end(session);
        // A session needs a photo, a face and that face's rect; if any of them is missing, session
        // stays null.
        session = photo != null && target != null && target.getFaceRect() != null
                ? EditorSession.getInstance().start(photo, target.getFaceRect()) : null;
    }

    // ---- applying ----

    /** Applies SKUs that are already downloaded. */
    @MainThread
    void applySkus(@NonNull List<SKUSetting> skuSettings, @NonNull EffectConfig effectConfig, @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(skuSettings, "skuSettings can't be null");
        Checks.checkNotNull(effectConfig, "effectConfig can't be null");
        // The sequence number is taken now, on the main thread, so a later call can overtake this
        // one before it reaches the edit thread.
        final int applySn = applyTaskSn.incrementAndGet();
        // Mapping and the metadata lookups run off the edit thread; only commit runs on it.
        subscribeApply(mapSkuSettings(skuSettings).flatMap(this::skuConfigurations).flatMap(configurations -> commit(applySn, configurations)),
                nonNull(callback), "applySkus");
    }

    /**
     * With product mapping on, the settings name products and shades: they are mapped to SKU and
     * SKU item guids, as MakeupCam maps them. SKU sets are not mapped.
     */
    private static Single<List<SKUSetting>> mapSkuSettings(List<SKUSetting> skuSettings) {
        if (!ProductMappingUtility.isEnabled()) {
            return Single.just(skuSettings);
        }
        // concatMapSingle maps one setting at a time and keeps the input order. A setting whose
        // SKU set guid is a SKU set passes through unchanged. A mapped setting keeps its sub item
        // and sub sub item guids.
        return Observable
                .fromIterable(skuSettings)
                .concatMapSingle(setting -> SkuSets.isSkuSet(setting.getSkuSetGuid())
                        ? Single.just(setting)
                        : ProductMappingUtility.mapSku(setting.getSkuGuid(), setting.getSkuItemGuid())
                                .map(mapping -> new SKUSetting(mapping.getSkuGuid(), mapping.getSkuItemGuid(), setting.getSubItemGuid(), setting.getSubSubItemGuid())))
                .toList();
    }

    /** Resolves each SKU setting into the configuration of its effect. */
    private Single<List<Pair>> skuConfigurations(List<SKUSetting> skuSettings) {
        // Metadata is fetched on io threads. flatMapSingle collects results in the order they
        // complete, which need not match the order of the settings.
        return Observable
                .fromIterable(skuSettings)
                .subscribeOn(Schedulers.io())
                .flatMapSingle(setting -> ApplyEffectUtility.getSkuSetMetadata(setting).map(metadata -> toConfiguration(setting, metadata)))
                .toList();
    }

    private Pair toConfiguration(SKUSetting setting, SkuMetadata metadata) {
        ApplyEffectUtility.ApplyEffectInfo skuInfo = ApplyEffectUtility.generateApplySkuInfo(setting.getSkuSetGuid(), setting.getSkuGuid(),
                setting.getSkuItemGuid(), setting.getSubItemGuid(), setting.getSubSubItemGuid(), metadata);
        BeautyMode mode = skuInfo.getBeautyMode();
        // The beauty mode and the metadata's sub type together pick the MakeupEffect that keys the
        // effect map.
        ItemSubType subType = ItemSubType.of(mode, metadata.getSubType());
        MakeupEffect effect = MakeupEffect.of(mode, subType);
        List<YMKPrimitiveData.Color> colors = skuInfo.getColors();
        ApplyEffectCtrl.ConfigurationBuilder builder = applyEffectCtrl.newConfiguration(mode)
                .setPatternGuid(skuInfo.getPatternGuid())
                .setPaletteGuid(skuInfo.getPaletteGuid())
                .setColors(colors)
                .setIntensity(skuInfo.getRadiusIntensity())
                .setSkuSetGuid(skuInfo.getSkuSetGuid())
                .setSkuGuid(skuInfo.getSkuGuid())
                .setSkuItemGuid(skuInfo.getSkuItemGuid());
        // A face contour also needs a payload that says which parts to draw and with which
        // colours.
        if (mode == BeautyMode.FACE_CONTOUR) {
            builder.setPayload(contourPayload(skuInfo.getSkuSetGuid(), skuInfo.getSkuGuid(), skuInfo.getPatternGuid(),
                    skuInfo.getPaletteGuid(), skuInfo.getSubItemGuid(), subType, colors));
        }
        return new Pair(effect, builder.build());
    }

    /**
     * A contour payload for a still photo: a highlight item uses the first colour, a contour item
     * the next one (or the first when it is the only part).
     */
    private static FaceContourPayload contourPayload(String skuSetGuid, String skuGuid, String patternGuid, String paletteGuid,
                                                     String subPaletteGuid, ItemSubType subType, List<YMKPrimitiveData.Color> colors) {
        FaceContourPayload.Builder builder = new FaceContourPayload.Builder();
        // NONE counts as highlight, so a face contour item with no sub type draws only a
        // highlight.
        boolean highlight = subType == ItemSubType.HIGHLIGHT || subType == ItemSubType.HIGHLIGHT_CONTOUR || subType == ItemSubType.NONE;
        boolean contour = subType == ItemSubType.CONTOUR || subType == ItemSubType.HIGHLIGHT_CONTOUR;
        if (highlight) {
            builder.setHighlight(new FaceContourPayload.Item(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid,
                    ItemSubType.HIGHLIGHT, colors, 0));
        }
        if (contour) {
            // For example, HIGHLIGHT_CONTOUR with colours [a, b] gives the highlight index 0 (a)
            // and the contour index 1 (b). CONTOUR alone, or HIGHLIGHT_CONTOUR with only [a],
            // gives the contour index 0.
            int index = highlight && colors.size() > 1 ? 1 : 0;
            builder.setContour(new FaceContourPayload.Item(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid,
                    ItemSubType.CONTOUR, colors, index));
        }
        return builder.build();
    }

    /** Puts the configurations in place of the effects of the same type and renders the photo. */
    private Single<Bitmap> commit(final int applySn, final List<Pair> configurations) {
        return Single.fromCallable(() -> {
            // An overtaken task throws before it touches effects, so the newer call's result
            // stands and this call's callback hears nothing.
            checkApplyTask(applySn);
            // Every configuration is validated before any is put, so one invalid configuration
            // leaves the applied effects unchanged.
            for (Pair pair : configurations) {
                if (!pair.configuration.isValid()) {
                    throw new IllegalStateException("configuration is not valid: " + pair.configuration);
                }
            }
            for (Pair pair : configurations) {
                putEffect(pair.effect, pair.configuration);
            }
            return render();
        }).subscribeOn(editScheduler);
    }

    /** One effect of a face contour replaces the other contour effects; other modes hold one effect. */
    private void putEffect(MakeupEffect effect, ApplyEffectCtrl.Configuration configuration) {
        // Keys of the same beauty mode are collected first and removed afterwards, so the key set
        // is not changed while it is being iterated.
        List<MakeupEffect> sameMode = new ArrayList<>();
        for (MakeupEffect applied : effects.keySet()) {
            if (applied.beautyMode == effect.beautyMode) {
                sameMode.add(applied);
            }
        }
        for (MakeupEffect applied : sameMode) {
            effects.remove(applied);
        }
        // A clear configuration only removes. For example, skin smooth strength 0 removes
        // SKIN_SMOOTH and puts nothing back.
        if (!configuration.isClear()) {
            effects.put(effect, configuration);
        }
    }

    /** The photo with the applied effects drawn on the chosen face. */
    private Bitmap render() {
        // The volatile fields are read once, so the checks and the render use the same photo and
        // face.
        Bitmap photo = source;
        FaceData2 target = face;
        if (photo == null) {
            throw new IllegalStateException("No photo. Call detectFace first.");
        }
        if (target == null || target.getFaceRect() == null) {
            throw new IllegalStateException("No face to apply effects to.");
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        // Holds one ARGB int per pixel; for example, a 1000x800 photo needs 800,000 ints. The
        // array is allocated again on every render.
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        FaceRect faceRect = target.getFaceRect();
        // The effects are copied into a new list so the renderer works on a snapshot of the map.
        EffectRenderer.render(pixels, width, height, faceRect, new ArrayList<>(effects.values()), 100);
        // A new bitmap is built from the edited pixels while source stays unchanged, so effects
        // never stack on an earlier result.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void checkApplyTask(int applySn) {
        int current = applyTaskSn.get();
        // For example, an expected number of 3 while the current one is 4 throws, and task 3 is
        // skipped.
        if (current != applySn) {
            throw new SkipCallbackException("currentApplyTaskSN(" + current + ") != expectedApplyTaskSN(" + applySn + ")");
        }
    }

    private void subscribeApply(Single<Bitmap> single, final PhotoEditor.ApplyCallback callback, final String tag) {
        Disposable disposable = single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    Log.debug("PhotoEditorInternal", "[" + tag + "] succeed.");
                    // Progress 100 is reported just before success, so callers always see a
                    // completed progress.
                    callback.progress(100);
                    callback.onSuccess(bitmap);
                }, throwable -> {
                    // A SkipCallbackException means a newer call overtook this one. It is only
                    // logged, so the caller hears only from the newer call.
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("PhotoEditorInternal", "[" + tag + "] task canceled.", throwable);
                    } else {
                        Log.error("PhotoEditorInternal", "[" + tag + "] failed.", throwable);
                        callback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
    }

    /** Applies a look that is already downloaded: its effects replace all applied effects. */
    @MainThread
    void applyLook(@NonNull final String lookGuid, @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(lookGuid, "lookGuid can't be null");
        final int applySn = applyTaskSn.incrementAndGet();
        Single<Bitmap> single = Single
                .fromCallable(() -> {
                    // The look is looked up on io threads. A missing look reaches onFailure
                    // through ErrorCodes.fromThrowable.
                    Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.findDownloadedLook(lookGuid);
                    if (!look.isPresent()) {
                        throw new ApplyEffectUtility.LookNotFoundException("Can't find look=" + lookGuid);
                    }
                    return look.get();
                })
                .subscribeOn(Schedulers.io())
                .flatMap(look -> applyLookConfiguration(applySn, look));
        subscribeApply(single, nonNull(callback), "applyLook");
    }

    private Single<Bitmap> applyLookConfiguration(final int applySn, final YMKPrimitiveData.Look look) {
        return Single.fromCallable(() -> {
            // The look is checked against the sequence number only once it reaches the edit
            // thread, after the lookup has finished.
            checkApplyTask(applySn);
            PanelDataCenter.prepareLook(look);
            // The two lambdas give null, and a LookSku with empty guids and sub type NONE, for
            // every parameter of the look.
            ApplyEffectCtrl.CompositeConfiguration composite = applyEffectCtrl.lookConfiguration(look,
                    params -> null,
                    params -> new ApplyEffectCtrl.LookSku.Builder("", "", "", ItemSubType.NONE))
                    .build();
            // A look replaces every applied effect, whereas a SKU replaces only the effects of its
            // own mode.
            effects.clear();
            for (ApplyEffectCtrl.Configuration configuration : composite.getConfigurations()) {
                // A clear configuration is skipped, so its mode stays absent from the map.
                if (configuration.isClear()) {
                    continue;
                }
                BeautyMode mode = configuration.getMode();
                // The sub type is chosen by mode: EYELASHES for eye lashes, HIGHLIGHT_CONTOUR for
                // face contour (both parts), otherwise NONE. Together with the mode it gives the
                // map key.
                ItemSubType subType = mode == BeautyMode.EYE_LASHES ? ItemSubType.EYELASHES
                        : mode == BeautyMode.FACE_CONTOUR ? ItemSubType.HIGHLIGHT_CONTOUR : ItemSubType.NONE;
                ApplyEffectCtrl.Configuration applied = configuration;
                if (mode == BeautyMode.FACE_CONTOUR) {
                    // The contour is rebuilt with a payload that holds both parts. With colours
                    // [a, b] the highlight uses a and the contour b; with only [a], both use a.
                    applied = rebuild(configuration, configuration.getColors(),
                            contourPayload(configuration.getSkuSetGuid(), configuration.getSkuGuid(), configuration.getPatternGuid(),
                                    configuration.getPaletteGuid(), "", subType, configuration.getColors()));
                }
                effects.put(MakeupEffect.of(mode, subType), applied);
            }
            return render();
        }).subscribeOn(editScheduler);
    }

    /**
     * Copies every field except colours and payload, which the caller supplies. This lets
     * intensities or contour parts change without losing the SKU guids.
     */
    private ApplyEffectCtrl.Configuration rebuild(ApplyEffectCtrl.Configuration configuration,
                                                  List<YMKPrimitiveData.Color> colors, @Nullable Object payload) {
        return applyEffectCtrl.newConfiguration(configuration.getMode())
                .setPatternGuid(configuration.getPatternGuid())
                .setPaletteGuid(configuration.getPaletteGuid())
                .setColors(colors)
                .setPayload(payload)
                .setIntensity(configuration.getIntensity())
                .setSkuSetGuid(configuration.getSkuSetGuid())
                .setSkuGuid(configuration.getSkuGuid())
                .setSkuItemGuid(configuration.getSkuItemGuid())
                .build();
    }

    /**
     * Applies effect IDs; with resetUnspecifiedFeatures the effects of other types are removed.
     */
    @MainThread
    void applyEffectIds(@NonNull final List<MakeupEffectID> effectIDs, final boolean resetUnspecifiedFeatures,
                        @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(effectIDs, "effectIDs can't be null");
        final int applySn = applyTaskSn.incrementAndGet();
        // With mapping on, face modes carry only an intensity and no SKU, so they pass through
        // unmapped. Other ids are mapped from product and shade ids to SKU and SKU item guids, one
        // at a time and in input order.
        Single<List<MakeupEffectID>> mappedIds = !ProductMappingUtility.isEnabled() ? Single.just(effectIDs) : Observable
                .fromIterable(effectIDs)
                .concatMapSingle(effectId -> ApplyEffectUtility.FACE_MODES.contains(effectId.getType().beautyMode)
                        ? Single.just(effectId)
                        : ProductMappingUtility.mapSku(effectId.getSkuGuid(), effectId.getSkuItemGuid())
                                .map(mapping -> MakeupEffectID.toBuilder(effectId).setSkuGuid(mapping.getSkuGuid()).setSkuItemGuid(mapping.getSkuItemGuid()).build()))
                .toList();
        // observeOn moves the rest of the work to the edit thread, where the sequence check drops
        // this call if a newer one has begun.
        Single<Bitmap> single = mappedIds.observeOn(editScheduler).map(ids -> {
            checkApplyTask(applySn);
            List<Pair> pairs = new ArrayList<>(ids.size());
            for (MakeupEffectID effectId : ids) {
                // All configurations are built before effects are cleared, so a failure while
                // building leaves the applied effects unchanged.
                pairs.add(toConfiguration(effectId));
            }
            // With reset, everything is cleared first, so any type missing from effectIDs
            // disappears; without reset, those types stay.
            if (resetUnspecifiedFeatures) {
                effects.clear();
            }
            for (Pair pair : pairs) {
                // Entries of the same beauty mode replace one another, so the last one in the list
                // wins.
                putEffect(pair.effect, pair.configuration);
            }
            return render();
        });
        subscribeApply(single, nonNull(callback), "applyEffectIds");
    }

    private Pair toConfiguration(MakeupEffectID effectId) {
        MakeupEffect effect = effectId.getType();
        BeautyMode mode = effect.beautyMode;
        ApplyEffectCtrl.ConfigurationBuilder builder = applyEffectCtrl.newConfiguration(mode);
        if (ApplyEffectUtility.FACE_MODES.contains(mode)) {
            List<Integer> intensities = effectId.getIntensities();
            // A face mode stores a single intensity as its payload; an empty intensity list gives
            // 0.
            builder.setPayload(intensities.isEmpty() ? 0 : intensities.get(0));
        } else {
            // The colours are copied before their intensities are set, so the colour objects of
            // the effect ID are left unchanged.
            List<YMKPrimitiveData.Color> colors = new ArrayList<>();
            for (YMKPrimitiveData.Color color : effectId.colors) {
                colors.add(new YMKPrimitiveData.Color(color));
            }
            List<Integer> intensities = effectId.getIntensities();
            // Intensities pair with colours by position, up to the shorter list. For example,
            // three colours and two intensities set the first two colours, and the third keeps its
            // own intensity.
            for (int i = 0; i < Math.min(colors.size(), intensities.size()); i++) {
                colors.get(i).setIntensity(intensities.get(i));
            }
            // The SKU item guid also serves as the palette guid, and the sub item guid as the
            // pattern guid.
            builder.setSkuSetGuid(blankIfInvalid(effectId.getSkuSetGuid()))
                    .setSkuGuid(blankIfInvalid(effectId.getSkuGuid()))
                    .setSkuItemGuid(blankIfInvalid(effectId.getSkuItemGuid()))
                    .setPaletteGuid(blankIfInvalid(effectId.getSkuItemGuid()))
                    .setPatternGuid(blankIfInvalid(effectId.getSubItemGuid()))
                    .setColors(colors);
            if (mode == BeautyMode.FACE_CONTOUR) {
                // The contour payload takes the sub sub item guid as its pattern and the sub item
                // guid as its sub palette.
                builder.setPayload(contourPayload(blankIfInvalid(effectId.getSkuSetGuid()), blankIfInvalid(effectId.getSkuGuid()),
                        blankIfInvalid(effectId.getSubSubItemGuid()), blankIfInvalid(effectId.getSkuItemGuid()),
                        blankIfInvalid(effectId.getSubItemGuid()), effect.itemSubType, colors));
            }
        }
        return new Pair(effect, builder.build());
    }

    private static String blankIfInvalid(String guid) {
        // Both null and INVALID_ID become an empty string, which is the blank value the
        // configuration builder receives.
        return guid == null || MakeupEffectID.INVALID_ID.equals(guid) ? "" : guid;
    }

    /** Removes the effect (for face contour only the given part) and renders the photo. */
    @MainThread
    void clearEffect(@NonNull final MakeupEffect makeupEffect, @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(makeupEffect, "makeupEffect can't be null");
        final int applySn = applyTaskSn.incrementAndGet();
        Single<Bitmap> single = Single.fromCallable(() -> {
            checkApplyTask(applySn);
            // A face contour is cleared part by part. Any other mode drops every effect of that
            // mode, whatever its sub type.
            if (makeupEffect.beautyMode == BeautyMode.FACE_CONTOUR) {
                clearContourPart(makeupEffect.itemSubType);
            } else {
                List<MakeupEffect> sameMode = new ArrayList<>();
                for (MakeupEffect applied : effects.keySet()) {
                    if (applied.beautyMode == makeupEffect.beautyMode) {
                        sameMode.add(applied);
                    }
                }
                for (MakeupEffect applied : sameMode) {
                    effects.remove(applied);
                }
            }
            return render();
        }).subscribeOn(editScheduler);
        subscribeApply(single, nonNull(callback), "clearEffect");
    }

    private void clearContourPart(ItemSubType part) {
        // The loop works on a copy of the keys because it both puts into and removes from the map.
        for (MakeupEffect applied : new ArrayList<>(effects.keySet())) {
            if (applied.beautyMode != BeautyMode.FACE_CONTOUR) {
                continue;
            }
            ApplyEffectCtrl.Configuration configuration = effects.get(applied);
            Object payload = configuration.getPayload();
            // Clearing both parts, or an effect with no contour payload, removes the whole effect.
            if (part == ItemSubType.HIGHLIGHT_CONTOUR || !(payload instanceof FaceContourPayload)) {
                effects.remove(applied);
                continue;
            }
            FaceContourPayload contour = (FaceContourPayload) payload;
            // Only the cleared part is dropped. For example, clearing HIGHLIGHT from a payload
            // with both parts keeps just the contour; when no part is left, the effect is removed.
            FaceContourPayload.Item highlight = part == ItemSubType.HIGHLIGHT ? null : contour.getHighlight();
            FaceContourPayload.Item shade = part == ItemSubType.CONTOUR ? null : contour.getContour();
            if (highlight == null && shade == null) {
                effects.remove(applied);
            } else {
                effects.put(applied, rebuild(configuration, configuration.getColors(),
                        new FaceContourPayload.Builder().setHighlight(highlight).setContour(shade).setMode(contour.getMode()).build()));
            }
        }
    }

    /**
     * Empties the effect map and renders, which returns a copy of the plain photo; render still
     * needs a photo and a face.
     */
    @MainThread
    void clearAllEffects(@Nullable PhotoEditor.ApplyCallback callback) {
        final int applySn = applyTaskSn.incrementAndGet();
        Single<Bitmap> single = Single.fromCallable(() -> {
            checkApplyTask(applySn);
            effects.clear();
            return render();
        }).subscribeOn(editScheduler);
        subscribeApply(single, nonNull(callback), "clearAllEffects");
    }

    @MainThread
    void setSkinSmoothStrength(final int strength, @Nullable PhotoEditor.ApplyCallback callback) {
        final PhotoEditor.ApplyCallback nonNullCallback = nonNull(callback);
        // Values outside 0 to 100 fail at once on the calling thread, before any sequence number
        // is taken, so pending tasks are not overtaken.
        if (strength < 0 || strength > 100) {
            Log.warn("PhotoEditorInternal", "Invalid skin smooth strength=" + strength);
            nonNullCallback.onFailure(ErrorCode.OTHER);
            return;
        }
        final int applySn = applyTaskSn.incrementAndGet();
        Single<Bitmap> single = Single.fromCallable(() -> {
            checkApplyTask(applySn);
            // For example, strength 40 is stored as Integer payload 40, which
            // getSkinSmoothStrength reads back; strength 0 removes the effect.
            putEffect(MakeupEffect.SKIN_SMOOTH, strength == 0
                    ? applyEffectCtrl.clearConfiguration(BeautyMode.SKIN_SMOOTHER)
                    : applyEffectCtrl.newConfiguration(BeautyMode.SKIN_SMOOTHER).setPayload(strength).build());
            return render();
        }).subscribeOn(editScheduler);
        subscribeApply(single, nonNullCallback, "setSkinSmoothStrength");
    }

    int getSkinSmoothStrength() {
        // Reads the map from the calling thread. Without a skin smooth effect, or with a
        // non-Integer payload, it returns 0.
        ApplyEffectCtrl.Configuration configuration = effects.get(MakeupEffect.SKIN_SMOOTH);
        return configuration != null && configuration.getPayload() instanceof Integer ? (Integer) configuration.getPayload() : 0;
    }

    /** Sets per-colour intensities of applied effects (pairwise by position) and renders the photo. */
    @MainThread
    void setIntensities(@NonNull final Map<MakeupEffect, int[]> intensities, @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(intensities, "intensities can't be null");
        final int applySn = applyTaskSn.incrementAndGet();
        Single<Bitmap> single = Single.fromCallable(() -> {
            checkApplyTask(applySn);
            for (Map.Entry<MakeupEffect, int[]> entry : intensities.entrySet()) {
                MakeupEffect effect = entry.getKey();
                int[] values = entry.getValue();
                // A null or empty array is skipped, so that effect stays as it is.
                if (values == null || values.length == 0) {
                    continue;
                }
                // A face mode gets a new configuration holding the first value. putEffect applies
                // it even when that mode was not applied before.
                if (ApplyEffectUtility.FACE_MODES.contains(effect.beautyMode)) {
                    putEffect(effect, applyEffectCtrl.newConfiguration(effect.beautyMode).setPayload(values[0]).build());
                    continue;
                }
                ApplyEffectCtrl.Configuration configuration = effects.get(effect);
                // Any other effect changes only if it is already applied; a missing one is skipped
                // without error.
                if (configuration == null) {
                    continue;
                }
                List<YMKPrimitiveData.Color> colors = new ArrayList<>();
                for (YMKPrimitiveData.Color color : configuration.getColors()) {
                    colors.add(new YMKPrimitiveData.Color(color));
                }
                for (int i = 0; i < Math.min(colors.size(), values.length); i++) {
                    colors.get(i).setIntensity(values[i]);
                }
                Object payload = configuration.getPayload();
                if (payload instanceof FaceContourPayload) {
                    FaceContourPayload contour = (FaceContourPayload) payload;
                    // The highlight takes values[0], and the contour takes values[1], or values[0]
                    // when there is only one value. For example, {60, 30} gives highlight 60 and
                    // contour 30, and {60} gives 60 to both.
                    payload = new FaceContourPayload.Builder()
                            .setHighlight(contour.getHighlight() == null ? null : contour.getHighlight().withIntensity(values[0]))
                            .setContour(contour.getContour() == null ? null
                                    : contour.getContour().withIntensity(values.length > 1 ? values[1] : values[0]))
                            .setMode(contour.getMode())
                            .build();
                }
                // put under the same key replaces only this effect; other effects of the same mode
                // stay.
                effects.put(effect, rebuild(configuration, colors, payload));
            }
            return render();
        }).subscribeOn(editScheduler);
        subscribeApply(single, nonNull(callback), "setIntensities");
    }

    @MainThread
    void getIntensities(@NonNull final PhotoEditor.IntensitiesCallback callback) {
        Checks.checkNotNull(callback, "callback can't be null");
        // Runs on the edit thread, so the result reflects every edit queued before this call.
        Disposable disposable = Single.fromCallable(() -> {
            Map<MakeupEffect, int[]> result = new EnumMap<>(MakeupEffect.class);
            for (Map.Entry<MakeupEffect, ApplyEffectCtrl.Configuration> entry : effects.entrySet()) {
                ApplyEffectCtrl.Configuration configuration = entry.getValue();
                // An Integer payload gives a one-element array; otherwise each colour's intensity
                // gives one element, in colour order.
                if (configuration.getPayload() instanceof Integer) {
                    result.put(entry.getKey(), new int[]{(Integer) configuration.getPayload()});
                    continue;
                }
                List<YMKPrimitiveData.Color> colors = configuration.getColors();
                int[] values = new int[colors.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = colors.get(i).getIntensity();
                }
                result.put(entry.getKey(), values);
            }
            return result;
        })
                .subscribeOn(editScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, throwable -> {
                    Log.error("PhotoEditorInternal", "[getIntensities] failed", throwable);
                    callback.onFailure(ErrorCode.OTHER);
                });
        disposables.add(disposable);
    }

    // ---- queries ----

    /** The applied effects as effect IDs, effects of the same mode together. */
    private List<MakeupEffectID> currentEffectIds() {
        ImmutableList.Builder<MakeupEffectID> builder = ImmutableList.builder();
        for (Map.Entry<MakeupEffect, ApplyEffectCtrl.Configuration> entry : effects.entrySet()) {
            MakeupEffect effect = entry.getKey();
            ApplyEffectCtrl.Configuration configuration = entry.getValue();
            // A face mode becomes an effect ID that carries only its intensity; a non-Integer
            // payload reports 0.
            if (ApplyEffectUtility.FACE_MODES.contains(effect.beautyMode)) {
                Object payload = configuration.getPayload();
                builder.add(new MakeupEffectID(effect.beautyMode,
                        Collections.singletonList(payload instanceof Integer ? (Integer) payload : 0)));
                continue;
            }
            List<Integer> intensities = new ArrayList<>();
            for (YMKPrimitiveData.Color color : configuration.getColors()) {
                intensities.add(color.getIntensity());
            }
            builder.add(MakeupEffectID.builder(effect)
                    .setSkuSetGuid(configuration.getSkuSetGuid())
                    .setSkuGuid(configuration.getSkuGuid())
                    .setSkuItemGuid(configuration.getSkuItemGuid().isEmpty() ? configuration.getPaletteGuid() : configuration.getSkuItemGuid())
                    .setSubItemGuid(configuration.getPatternGuid())
                    .setColors(configuration.getColors())
                    .setIntensities(intensities)
                    .build());
        }
        return builder.build();
    }

    /** The applied effects; with product mapping on, as the products and shades they map to. */
    private Single<List<MakeupEffectID>> mappedEffectIds() {
        // The snapshot is taken on the edit thread and the mapping runs on io threads, so neither
        // the main thread nor the edit thread waits on the mapping.
        return Single.fromCallable(this::currentEffectIds)
                .subscribeOn(editScheduler)
                .observeOn(Schedulers.io())
                .map(effectIds -> ProductMappingUtility.isEnabled() ? ProductMappingUtility.mapEffectIds(effectIds) : effectIds);
    }

    @MainThread
    void getEffectIds(@Nullable PhotoEditor.EffectIDCallback callback) {
        final PhotoEditor.EffectIDCallback nonNullCallback = callback == null ? PhotoEditor.EffectIDCallback.NOP : callback;
        Disposable disposable = mappedEffectIds()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nonNullCallback::onSuccess, throwable -> {
                    Log.error("PhotoEditorInternal", "[getEffectIds] failed", throwable);
                    // Any failure is reported as ErrorCode.OTHER, not mapped from the throwable.
                    nonNullCallback.onFailure(ErrorCode.OTHER);
                });
        disposables.add(disposable);
    }

    /** The applied products: a SKU set expands to its SKUs, other effects give one product each. */
    @MainThread
    void getProductIds(@NonNull final PhotoEditor.ProductIDCallback callback) {
        Checks.checkNotNull(callback, "callback can't be null");
        Disposable disposable = mappedEffectIds()
                .map(effectIds -> {
                    ImmutableList.Builder<ProductID> builder = ImmutableList.builder();
                    for (MakeupEffectID effectId : effectIds) {
                        // A face mode has no product and is skipped.
                        if (ApplyEffectUtility.FACE_MODES.contains(effectId.getType().beautyMode)) {
                            continue;
                        }
                        // An ID with neither a SKU set nor a SKU names no product and is skipped.
                        if (MakeupEffectID.INVALID_ID.equals(effectId.getSkuSetGuid()) && MakeupEffectID.INVALID_ID.equals(effectId.getSkuGuid())) {
                            continue;
                        }
                        // A SKU set expands into the product IDs of its SKUs.
                        if (!MakeupEffectID.INVALID_ID.equals(effectId.getSkuSetGuid())) {
                            builder.addAll(ApplyEffectUtility.getProductIds(effectId));
                            continue;
                        }
                        builder.add(new ProductID(effectId));
                    }
                    return (List<ProductID>) builder.build();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, throwable -> {
                    Log.error("PhotoEditorInternal", "[getProductIds] failed", throwable);
                    callback.onFailure(ErrorCode.OTHER);
                });
        disposables.add(disposable);
    }

    // ---- downloading ----

    @MainThread
    Cancelable downloadAndApplySku(@NonNull String skuGuid, @NonNull CacheStrategy cacheStrategy,
                                   @Nullable PhotoEditor.ApplyCallback callback) {
        // A single SKU is applied with EffectConfig.DEFAULT and no SKU item, sub item or sub sub
        // item.
        return downloadAndApplySkus(Collections.singletonList(new SKUSetting(skuGuid)), EffectConfig.DEFAULT, cacheStrategy, callback);
    }

    @MainThread
    Cancelable downloadAndApplySkuWithItems(@NonNull String skuGuid, @Nullable String skuItemGuid, @Nullable String subItemGuid,
                                            @Nullable String subSubItemGuid, @NonNull CacheStrategy cacheStrategy,
                                            @Nullable PhotoEditor.ApplyCallback callback) {
        // Null guids become empty strings, which SKUSetting holds for an unset guid.
        SKUSetting setting = new SKUSetting(skuGuid, nonNullGuid(skuItemGuid), nonNullGuid(subItemGuid), nonNullGuid(subSubItemGuid));
        return downloadAndApplySkus(Collections.singletonList(setting), EffectConfig.DEFAULT, cacheStrategy, callback);
    }

    private static String nonNullGuid(@Nullable String guid) {
        return guid == null ? "" : guid;
    }

    /** Downloads the SKUs (SKU sets together, other SKUs one by one) and applies them. */
    @MainThread
    Cancelable downloadAndApplySkus(@NonNull final List<SKUSetting> skuSettings, @NonNull final EffectConfig effectConfig,
                                    @NonNull final CacheStrategy cacheStrategy, @Nullable PhotoEditor.ApplyCallback callback) {
        Checks.checkNotNull(skuSettings, "skuSettings can't be null");
        Checks.checkNotNull(effectConfig, "effectConfig can't be null");
        Checks.checkNotNull(cacheStrategy, "cacheStrategy can't be null");
        final PhotoEditor.ApplyCallback nonNullCallback = nonNull(callback);
        // Taking a new cancelable cancels the previous download before this call's sequence number
        // is taken.
        final DisposableCancelable cancelable = newCancelable();
        final int applySn = applyTaskSn.incrementAndGet();
        // Progress is posted to the main thread, where the other callbacks run.
        final Consumer<Double> progress = percentage -> AndroidSchedulers.mainThread().scheduleDirect(() -> nonNullCallback.progress(percentage));
        Single<Bitmap> single = mapSkuSettings(skuSettings)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(settings -> settings)
                .concatMapSingle(setting -> {
                    // A setting with a SKU set guid downloads its whole set, without progress
                    // reports. Any other setting downloads its SKU and reports progress.
                    // concatMapSingle downloads one setting at a time, in order.
                    if (!setting.getSkuSetGuid().isEmpty()) {
                        return ApplyEffectUtility.downloadSkuSets(Collections.singletonList(setting.getSkuSetGuid()), cacheStrategy,
                                cancelable, NetworkTaskManager.TaskPriority.NORMAL, false).map(downloaded -> setting);
                    }
                    return ApplyEffectUtility.downloadSku(setting.getSkuGuid(), cacheStrategy, cancelable,
                            NetworkTaskManager.TaskPriority.NORMAL, progress).map(metadata -> setting);
                })
                .toList()
                .flatMap(settings -> skuConfigurations(settings))
                .flatMap(configurations -> commit(applySn, configurations));
        subscribeApply(single, nonNullCallback, "downloadAndApplySkus");
        return cancelable;
    }

    @MainThread
    Cancelable downloadAndApplyLook(@NonNull String lookGuid, @Nullable PhotoEditor.DownloadAndApplyCallback callback) {
        // CACHE_FIRST is the default strategy when none is given.
        return downloadAndApplyLookWithStrategy(lookGuid, CacheStrategy.CACHE_FIRST, callback);
    }

    /** Downloads the look as the strategy says and applies it. */
    @MainThread
    Cancelable downloadAndApplyLookWithStrategy(@NonNull final String lookGuid, @NonNull final CacheStrategy cacheStrategy,
                                                @Nullable PhotoEditor.DownloadAndApplyCallback callback) {
        Checks.checkNotNull(lookGuid, "lookGuid can't be null");
        Checks.checkNotNull(cacheStrategy, "cacheStrategy can't be null");
        final PhotoEditor.DownloadAndApplyCallback nonNullCallback = callback == null ? PhotoEditor.DownloadAndApplyCallback.NOP : callback;
        final DisposableCancelable cancelable = newCancelable();
        final int applySn = applyTaskSn.incrementAndGet();
        // This adapter is used only for its download progress; success and failure come from the
        // Rx chain below.
        final MakeupCam.DownloadAndApplyCallback progressCallback = new MakeupCam.DownloadAndApplyCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(@NonNull ErrorCode errorCode) {
            }

            @Override
            public void downloadProgress(double percentage) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> nonNullCallback.downloadProgress(percentage));
            }
        };
        Disposable disposable = Single
                .defer(() -> ApplyEffectUtility.getDownloadAndApplyLookSingle(lookGuid, cacheStrategy, progressCallback, cancelable))
                .subscribeOn(Schedulers.io())
                .flatMap(look -> applyLookConfiguration(applySn, look))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    // Apply progress 100 is reported just before success.
                    nonNullCallback.applyProgress(100);
                    nonNullCallback.onSuccess(bitmap);
                }, throwable -> {
                    // An overtaken task only logs, as in subscribeApply, so its callback hears
                    // nothing.
                    if (throwable instanceof SkipCallbackException) {
                        Log.verbose("PhotoEditorInternal", "[downloadAndApplyLook] task canceled.", throwable);
                    } else {
                        Log.error("PhotoEditorInternal", "[downloadAndApplyLook] failed. lookGuid=" + lookGuid, throwable);
                        nonNullCallback.onFailure(ErrorCodes.fromThrowable(throwable));
                    }
                });
        disposables.add(disposable);
        return cancelable;
    }

    /** A new cancelable for a download; it replaces (and cancels) the previous one. */
    private DisposableCancelable newCancelable() {
        // Cancelling first ensures that starting a new download stops the previous one; later
        // calls replace this handle in turn.
        currentCancelable.cancel();
        DisposableCancelable cancelable = new DisposableCancelable();
        currentCancelable = cancelable;
        return cancelable;
    }

    // ---- lifecycle ----

    /** When set, the photo is not kept between edits beyond what the next render needs. */
    void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    boolean isSkipCache() {
        return skipCache;
    }

    /** Stops pending work and drops the photo, faces and effects. */
    void release() {
        if (released) {
            return;
        }
        released = true;
        // Bumping the sequence number makes any queued apply task skip when it reaches the edit
        // thread.
        applyTaskSn.incrementAndGet();
        currentCancelable.cancel();
        // After dispose no callback fires. A disposed CompositeDisposable also disposes anything
        // added later, so calls made after release never report.
        disposables.dispose();
        // The cleanup is queued on the edit thread, so it runs after the task already running
        // there and also ends the session.
        editScheduler.scheduleDirect(() -> {
            effects.clear();
            faces = Collections.emptyList();
            face = null;
            source = null;
            EditorSession.getInstance().end(session);
            session = null;
        });
        // shutdown lets the queued tasks, including the cleanup, finish, but accepts no new ones.
        editExecutor.shutdown();
    }

    /** An effect type with the configuration applied for it. */
    private static final class Pair {
        /**
         * Keeping the key with its configuration lets commit validate every pair before putting
         * any.
         */
        final MakeupEffect effect;
        final ApplyEffectCtrl.Configuration configuration;

        Pair(MakeupEffect effect, ApplyEffectCtrl.Configuration configuration) {
            this.effect = effect;
            this.configuration = configuration;
        }
    }
}
