/*
 * Public front end for one photo-editing session. Each instance method calls
 * MakeupLib.checkMainThread(), writes a debug line tagged "PhotoEdit", and forwards to the
 * PhotoEditorInternal it owns, which does the actual work. A session comes from create(), which
 * requires MakeupLib to be initialized. The method docs describe the usual order: detect faces
 * with detectFace, pick one with setFace, then apply SKUs, looks or effect IDs, adjust or read
 * intensities and effect IDs, and finally call release. Results and errors arrive through the
 * nested callback interfaces. The exceptions are the Cancelable handles from the download methods,
 * setFace's boolean and getSkinSmoothStrength's int.
 */
package com.renvivel.mcsdk;

import android.graphics.Bitmap;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.GuidConverter;
import com.google.common.collect.Iterables;
import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A photo editor which manages a multi-step editing session.
 */
@Keep
@KeepPublicClassMembers
public final class PhotoEditor {

    /**
     * Create a new multi-step session to edit a media.
     */
    @MainThread
    public static PhotoEditor create() {
        // The thread check runs before initialization is examined, so both preconditions are
        // enforced in that order.
        MakeupLib.checkMainThread();

        // Creating a session before MakeupLib.init() fails fast with IllegalStateException instead
        // of returning an editor with no initialized library behind it.
        if(!MakeupLib.isInitialized()) {
            throw new IllegalStateException("MakeupLib.init() must be called first.");
        }

        return new PhotoEditor();
    }

    /**
     * The single internal editor this object owns. Every call here is forwarded to it, so its
     * state is the session's state.
     */
    private final PhotoEditorInternal editor;

    private PhotoEditor() {
        editor = new PhotoEditorInternal();
    }

    /**
     * Detect faces in the image for editing.
     * The detected faces are returned through the callback.
     */
    @MainThread
    public void detectFace(@NonNull final Bitmap bitmap, @Nullable final DetectFaceCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "detectFace");

        // Passes the callback through unchanged, including null. The detected FaceData list goes
        // to that callback rather than being returned here.
        editor.detectFace(bitmap, callback);
    }

    /**
     * Set the target face. The face data is obtained from detectFace.
     */
    @MainThread
    public boolean setFace(FaceData faceData) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "setFace");
        // Forwards to setFace2 and returns its boolean as is. The FaceData given is expected to be
        // one delivered to detectFace's callback.
        return editor.setFace2(faceData);
    }

    /** Apply the SKU to the face detected by PhotoEditor.detectFace().
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid,
                                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "downloadAndApplySku::skuGuid=" + skuGuid);

        // Fixes the cache strategy at CACHE_FIRST. Only the overloads that take a CacheStrategy
        // let the caller choose another.
        return editor.downloadAndApplySku(skuGuid, CacheStrategy.CACHE_FIRST, callback);
    }

    /** Apply the SKU item to the face detected by PhotoEditor.detectFace().
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid,
                                          @Nullable final String skuItemGuid,
                                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "downloadAndApplySku::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid);

        // The two unused levels, sub item and sub-sub item, are sent as empty strings. Example:
        // ("A", "B", cb) forwards as ("A", "B", "", "", CACHE_FIRST, cb).
        return editor.downloadAndApplySkuWithItems(skuGuid,
                skuItemGuid,
                "",
                "",
                CacheStrategy.CACHE_FIRST,
                callback);
    }

    /** Apply the SKU sub item to the face detected by PhotoEditor.detectFace().
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid,
                                          @Nullable final String skuItemGuid,
                                          @Nullable final String skuSubItemGuid,
                                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit", "downloadAndApplySku::skuGuid=" + skuGuid +
                ", skuItemGuid=" + skuItemGuid +
                ", subItemGuid=" + skuSubItemGuid);

        // Only the sub-sub item slot is filled with an empty string here, so ("A", "B", "C", cb)
        // forwards as ("A", "B", "C", "", CACHE_FIRST, cb).
        return editor.downloadAndApplySkuWithItems(skuGuid,
                skuItemGuid,
                skuSubItemGuid,
                "",
                CacheStrategy.CACHE_FIRST,
                callback);
    }

    /** Apply the SKU settings to the face detected by PhotoEditor.detectFace().
     */
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final SKUSetting skuSetting,
                                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "downloadAndApplySku::skuSetting=" + skuSetting);

        // A setting that holds only a SKU GUID takes the plain SKU path. Any other setting sends
        // all four GUID levels read from the setting to downloadAndApplySkuWithItems.
        if(skuSetting.isSkuGuidOnly()) {
            return editor.downloadAndApplySku(skuSetting.getSkuGuid(),
                    CacheStrategy.CACHE_FIRST, callback);
        } else {
            return editor.downloadAndApplySkuWithItems(skuSetting.getSkuGuid(),
                    skuSetting.getSkuItemGuid(),
                    skuSetting.getSubItemGuid(),
                    skuSetting.getSubSubItemGuid(),
                    CacheStrategy.CACHE_FIRST, callback);
        }
    }

    /** Apply the SKU settings to the face detected by PhotoEditor.detectFace().
     *  This API with the CacheStrategy allows developers to get some SKU resources from downloaded cache.
     */
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final SKUSetting skuSetting,
                                          @NonNull final CacheStrategy strategy,
                                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "downloadAndApplySku::skuSetting=" + skuSetting +
                ", cacheStrategy=" + strategy);

        // Same branching as the overload above, but the caller's strategy replaces CACHE_FIRST on
        // both paths.
        if(skuSetting.isSkuGuidOnly()) {
            return editor.downloadAndApplySku(skuSetting.getSkuGuid(), strategy, callback);
        } else {
            return editor.downloadAndApplySkuWithItems(skuSetting.getSkuGuid(),
                    skuSetting.getSkuItemGuid(),
                    skuSetting.getSubItemGuid(),
                    skuSetting.getSubSubItemGuid(),
                    strategy, callback);
        }
    }

    /**
     * This API with the CacheStrategy allows developers to get some SKU resources from downloaded
     * cache.
     */
    @MainThread
    public Cancelable downloadAndApplySkus(@NonNull final List<SKUSetting> skuSettings,
                                           @NonNull final EffectConfig effectConfig,
                                           @NonNull final CacheStrategy cacheStrategy,
                                           @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit",
                "downloadAndApplySkus::skuSettings=" + Iterables.toString(skuSettings) +
                ", effectConfig=" + effectConfig +
                ", cacheStrategy=" + cacheStrategy);

        // All settings, the effect config and the strategy go to the internal editor in one call,
        // which returns a single Cancelable for the whole list.
        return editor.downloadAndApplySkus(skuSettings, effectConfig, cacheStrategy, callback);
    }

    /**
     * @see PhotoEditor#applySkus(List, ApplyCallback)
     */
    public void applySkuGuid(@NonNull final SKUSetting skuSetting,
                             @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "applySkuGuid::skuSetting=" + skuSetting);
        // Wraps the setting in a one-element list and supplies EffectConfig.DEFAULT. It therefore
        // behaves like applySkus(List, ApplyCallback) called with a single entry.
        editor.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /** Apply the SKU to the detected face.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid,
                             @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit", "applySkuGuid::skuGuid=" + skuGuid);
        // Builds a SKUSetting from the SKU GUID alone and reuses the single-entry applySkus path
        // with EffectConfig.DEFAULT.
        final SKUSetting skuSetting = new SKUSetting(skuGuid);
        editor.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /** Apply the SKU item to the detected face.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid,
                             @Nullable final String skuItemGuid,
                             @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "applySkuGuid::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid);
        // The item GUID passes through GuidConverter.convert before it is stored in the setting,
        // while the SKU GUID goes in unconverted. The download overloads, by contrast, forward raw
        // item GUIDs.
        final SKUSetting skuSetting =
                new SKUSetting(skuGuid, GuidConverter.convert(skuItemGuid));
        editor.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /** Apply the SKU sub item to the detected face.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid,
                             @Nullable final String skuItemGuid,
                             @Nullable final String subItemGuid,
                             @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "applySkuGuid::skuGuid=" + skuGuid +
                ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid);
        // Both optional GUIDs are converted the same way. This form offers no way to set a sub-sub
        // item level.
        final SKUSetting skuSetting =
                new SKUSetting(skuGuid,
                        GuidConverter.convert(skuItemGuid),
                        GuidConverter.convert(subItemGuid));
        editor.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /** Apply the SKUs to the detected face.
     */
    @MainThread
    public void applySkus(@NonNull final List<SKUSetting> skuSettings,
                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "applySkus::skuSettings=" + Iterables.toString(skuSettings));
        // Same as the overload below, with EffectConfig.DEFAULT supplied.
        editor.applySkus(skuSettings, EffectConfig.DEFAULT, callback);
    }

    /**
     * Apply the SKUs with effect configuration to the detected face.
     */
    @MainThread
    public void applySkus(@NonNull final List<SKUSetting> skuSettings,
                          @NonNull final EffectConfig effectConfig,
                          @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit", "applySkus::skuSettings=" + Iterables.toString(skuSettings) +
                ", effectConfig=" + effectConfig);

        editor.applySkus(skuSettings, effectConfig, callback);
    }

    /**
     * Apply the effect IDs to the detected face.
     */
    @MainThread
    public void applyEffectIDs(@NonNull final List<MakeupEffectID> effectIDs,
                               boolean needResult,
                               @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "applyEffectIDs::effectIDs=" + Iterables.toString(effectIDs));
        // needResult is passed to applyEffectIds as is. The debug log records only the effect IDs.
        editor.applyEffectIds(effectIDs, needResult, callback);
    }

    /**
     * Apply the make up look GUID to the face detected by PhotoEditor.detectFace().
     */
    @MainThread
    public void applyLookGuid(@NonNull final String looGuid,
                              @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit", "applyLookGuid::lookGuid=" + looGuid);
        // Applies by look GUID alone, with no CacheStrategy and no Cancelable. Results come
        // through an ApplyCallback, unlike the download variants, which use
        // DownloadAndApplyCallback with separate download and apply progress.
        editor.applyLook(looGuid, callback);
    }

    /**
     * Download and apply the make up look GUID.
     */
    @MainThread
    public Cancelable downloadAndApplyLook(@NonNull final String looGuid,
                                           @Nullable final DownloadAndApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "downloadAndApplyLook::lookGuid=" + looGuid);
        // Goes to downloadAndApplyLook without a strategy, while the overload below goes to
        // downloadAndApplyLookWithStrategy. The cache rule for this path is left to the internal
        // editor.
        return editor.downloadAndApplyLook(looGuid, callback);
    }

    /**
     * Download and apply the make up look GUID with possibility to load from cache.
     */
    public Cancelable downloadAndApplyLook(@NonNull final String looGuid,
                                           @NonNull final CacheStrategy cacheStrategy,
                                           @Nullable final DownloadAndApplyCallback callback) {
        MakeupLib.checkMainThread();

        Log.debug("PhotoEdit", "downloadAndApplyLook::lookGuid=" + looGuid +
                ", cacheStrategy=" + cacheStrategy);

        return editor.downloadAndApplyLookWithStrategy(looGuid, cacheStrategy, callback);
    }

    /**
     * Clear all applied effects.
     */
    @MainThread
    public void clearAllEffects(@Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "clearAllEffects");
        editor.clearAllEffects(callback);
    }

    /**
     * Clear the applied effect.
     */
    @MainThread
    public void clearEffect(@NonNull final MakeupEffect type,
                            @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "clearEffect::effect=" + type);
        // Clears only the effect of the given type, in contrast to clearAllEffects. The
        // ApplyCallback receives the resulting bitmap on success.
        editor.clearEffect(type, callback);
    }

    /**
     * Set the degree of applied skin smooth.
     */
    @Deprecated
    @MainThread
    public void setSkinSmoothStrength(final int index,
                                      @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "setSkinSmoothStrength::strength=" + index);
        // The value is named index but logged as strength. It is forwarded unchanged, with no
        // range check in this class.
        editor.setSkinSmoothStrength(index, callback);
    }

    /**
     * Get the degree of applied skin smooth.
     */
    @Deprecated
    @MainThread
    public int getSkinSmoothStrength() {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "getSkinSmoothStrength");
        // Returned synchronously from the internal editor, unlike the other getters, which answer
        // through callbacks.
        return editor.getSkinSmoothStrength();
    }

    /**
     * Get the MakeupEffectID objects of the currently applied effects.
     */
    @MainThread
    public void getEffectIDs(@Nullable final EffectIDCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "getEffectIDs");
        editor.getEffectIds(callback);
    }

    /**
     * Get the ProductID objects of the currently applied effects.
     */
    @MainThread
    public void getProductIDs(@NonNull final ProductIDCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "getProductIDs");
        editor.getProductIds(callback);
    }

    /**
     * Enable or disable releasing buffers while applying effects.
     */
    @MainThread
    public void enableReleasingBufferWhenApplying(final boolean enabled) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "enableReleasingBufferWhenApplying::enabled" + enabled);

        // The public flag maps directly onto the internal skip-cache setting, so passing true here
        // sets skip-cache to true.
        editor.setSkipCache(enabled);
    }

    /**
     * Set the intensities of the applied effects.
     *
     * @param intensities  Map, key is MakeupEffect,
     *                     value is the degree of the applied effect.
     */
    @MainThread
    public void setIntensities(Map<MakeupEffect, int[]> intensities,
                               @Nullable final ApplyCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "setIntensities::intensities" + intensities);
        // Each MakeupEffect key maps to an int array of degrees. The map is forwarded as given,
        // without a copy or validation in this class.
        editor.setIntensities(intensities, callback);
    }

    @MainThread
    public void getIntensities(IntensitiesCallback callback) {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "getIntensities");
        // Counterpart to setIntensities. The callback receives a map of the same
        // MakeupEffect-to-int[] shape.
        editor.getIntensities(callback);
    }

    /**
     * Release all resources used by PhotoEditor object.
     */
    @MainThread
    public void release() {
        MakeupLib.checkMainThread();
        Log.debug("PhotoEdit", "release");
        // Forwards to the internal editor's release. This object keeps its final reference
        // afterward, so any later call still reaches that same internal editor.
        editor.release();
    }

    @Keep
    @KeepPublicClassMembers
    public interface Callback {
        void onSuccess();
        void onFailure(@NonNull final ErrorCode errorCode);
        /**
         * Interface fields are implicitly public static final, so NOP is one shared no-op instance
         * that callers can pass instead of writing their own implementation.
         */
        final Callback NOP = new NopCallback();
    }

    @Keep
    @KeepPublicClassMembers
    public interface DetectFaceCallback {
        void onSuccess(List<FaceData> faceDatas);
        void onFailure(@NonNull final ErrorCode errorCode);
        final DetectFaceCallback NOP = new NopDetectFaceCallback();
    }

    @Keep
    @KeepPublicClassMembers
    public interface ApplyCallback       {
        void onSuccess(@NonNull final Bitmap bitmap);
        /**
         * Besides the edited bitmap on success, this callback receives percentage updates through
         * progress.
         */
        void progress(final double percentage);
        void onFailure(@NonNull final ErrorCode errorCode);
        final ApplyCallback NOP = new NopApplyCallback();
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadAndApplyCallback {
        void onSuccess(@NonNull final Bitmap bitmap);
        /**
         * Progress is split into a download phase and an apply phase, each reported as its own
         * percentage.
         */
        void downloadProgress(final double percentage);
        void applyProgress(final double percentage);
        void onFailure(@NonNull final ErrorCode errorCode);
        final DownloadAndApplyCallback NOP = new NopDownloadAndApplyCallback();
    }

    @Keep
    @KeepPublicClassMembers
    public interface EffectIDCallback    {
        void onSuccess(@NonNull final List<MakeupEffectID> effectIDs);
        void onFailure(@NonNull final ErrorCode errorCode);
        final EffectIDCallback NOP = new NopEffectIDCallback();
    }

    @Keep
    @KeepPublicClassMembers
    public interface ProductIDCallback {
        void onSuccess(@NonNull final List<ProductID> productIDs);
        void onFailure(@NonNull final ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public interface IntensitiesCallback {
        void onSuccess(final Map<MakeupEffect, int[]> intensities);
        /**
         * Declares no NOP instance. The delivered map has the same shape that setIntensities
         * accepts.
         */
        void onFailure(@NonNull final ErrorCode errorCode);
    }
}
