package com.renvivel.mcsdk;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.a.LiveFilterFactory;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.google.common.collect.Iterables;
import com.pf.common.check.Checks;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.CameraManager;
import com.pf.makeupcam.camera.CameraSession;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * <p>
 *MakeupCam is a 'Makeup Camera control' class which controls makeup effects and camera before end-user press 'capture' button or
 * start video recording. The users can use this class to control makeup effects
 * as realtime display.</p>
 *
 * <p>
 * The first step to initialize this class is by {@link #create(CameraView, boolean)}, the following operations by notify lists below:</p>
 *
 * <ul>
 * <li>
 * 1. Register {@link #onCreated()} on {@code Activity.onCreate}
 * </li>
 * <li>
 * 2. Register {@link #onStarted()} on {@code Activity.onStart}
 * </li>
 * <li>
 * 3. Register {@link #onResumed()} on {@code Activity.onResume}
 * </li>
 * </ul>
 *
*/
@Keep
@KeepPublicClassMembers
public final class MakeupCam {

    /**
     * Both fields are set once in the constructor and never reassigned. The engine is built on top
     * of the camera session, so the session has to exist first.
     */
    final MakeupCamInternal engine;
    final CameraSession camera;

    /**
     * Front-camera shortcut. It passes useRearCamera as false to the two-argument factory.
     */
    @MainThread
    public static MakeupCam create(@NonNull final CameraView cameraView) {
        return create(cameraView, false);
    }

    /**
     * <p>Use this to create a new MakeupCam when you want to use rear camera, otherwise use
     * {@link #create(CameraView)} </p>
     */
    @MainThread
    public static MakeupCam create(@NonNull final CameraView cameraView, final boolean useRearCamera) {
        // The thread check runs before the init check, so a call from the wrong thread fails on
        // the thread check even when the library is not initialized.
        MakeupLib.checkMainThread();

        // The constructor reads MakeupLib.effectSettings, so creating a camera before
        // MakeupLib.init() throws here instead of building a session.
        if (!MakeupLib.isInitialized()) {
            throw new IllegalStateException("MakeupLib.init() must be called first.");
        }

        return new MakeupCam(cameraView, useRearCamera);
    }

    /**
     * The order is fixed: session first, then the engine that wraps it, then the filter setup.
     * Building the engine earlier would hand it a null session.
     */
    private MakeupCam(@NonNull final CameraView cameraView, final boolean useRearCamera) {

        //create camera session
        camera = new CameraSession(cameraView, LiveFilterFactory.createLiveFilter(), MakeupLib.effectSettings);

        // Every instance gets the same picture quality of 70. This class has no public method to
        // change it later.
        camera.getController().setPictureQuality(70);

        // Preview capture is switched on for every session. No method here switches it off.
        camera.getController().setCapturePreview(true);
        // The engine takes the session created just above. It owns further work on the session and
        // is released first in onDestroyed.
        engine = new MakeupCamInternal(camera);
        // Camera facing is decided only here. No method in this class changes it, so switching
        // between front and rear camera needs a new MakeupCam.
        engine.setupFilter(cameraView, useRearCamera);
    }

    /**
     * <p>This method should be called in Activity/Fragment.onCreate()</p>
     */
    @MainThread
    public void onCreated() {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "onCreated");

        // The session controller is told about creation before the shared CameraManager singleton
        // is initialized.
        camera.getController().onCreate();
        // CameraManager is a process-wide singleton. Its initialize runs again for every MakeupCam
        // that reaches onCreated.
        CameraManager.getInstance().initialize();
    }

    /**
     * <p>This method should be called in Activity/Fragment.onStart()</p>
     */
    @MainThread
    public void onStarted() {
        // Only checks the thread and logs. Starting the activity does no camera work.
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "onStarted");
    }

    /**
     * <p>This method should be called in Activity/Fragment.onResume()</p>
     */
    @MainThread
    public void onResumed() {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "onResumed");

        // The controller resumes only here. The camera frames sent by sendCameraBuffer are
        // expected after this point.
        camera.getController().onResume();
    }

    /**
     * <p>This method should be called in Activity/Fragment.onPause()</p>
     */
    @MainThread
    public void onPaused() {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "onPaused");

        // Pauses the session controller. It mirrors onResumed.
        camera.getController().onPause();
    }

    /**
     * <p>This method should be called in Activity/Fragment.onStop()</p>
     */
    @MainThread
    public void onStopped() {
        MakeupLib.checkMainThread();
        // Like onStarted, this only checks the thread and logs.
        Log.b("MakeupCam", "onStopped");

    }

    /**
     * <p>This method should be called in Activity/Fragment.onDestroy()</p>
     */
    @MainThread
    public void onDestroyed() {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "onDestroyed");

        // Teardown runs in reverse of construction: the engine built on the session is disposed
        // before the session controller is destroyed.
        engine.dispose();

        camera.getController().onDestroy();
    }

    /**
     * <p>This method should be called when camera opened</p>
     */
    @WorkerThread
    public void onCameraOpened(final boolean isFrontCamera,
                               final int cameraOrientation,
                               final int previewWidth,
                               final int previewHeight) {
        // This runs on a worker thread, unlike the lifecycle methods, which must run on the main
        // thread.
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam",
              "onCameraOpened::isFront=" + isFrontCamera +
              ", cameraOrientation=" + cameraOrientation +
              ", previewWidth=" + previewWidth +
              ", previewHeight=" + previewHeight);

        // Preview size and camera info are set right away on the calling thread. This must happen
        // before the post below, so that onCameraReady sees both values.
        camera.getController().setPreviewSize(previewWidth, previewHeight);
        camera.getController().setCameraInfo(isFrontCamera, cameraOrientation);
        // onCameraReady is not run directly. It is queued through the session, so it runs after
        // this method returns and after both setters above.
        camera.post(() -> camera.getController().onCameraReady());
    }

    /**
     * <p>This method should be called when camera buffer received</p>
     */
    @WorkerThread
    public void sendCameraBuffer(@NonNull final CameraFrame cameraFrame) {
        MakeupLib.checkWorkerThread();
        // Each frame goes straight to the engine. Nothing is checked or copied here, so the
        // frame's contents must stay valid for as long as the engine needs them.
        engine.processFrame(cameraFrame);
    }

    /**
     * <p>This method sets the skin smooth strength of makeup engine.</p>
     *
     * @param skinSmoothStrength strength value
     * @return result from the makeup engine
     */
    @Deprecated
    @WorkerThread
    public boolean setSkinSmoothStrength(final int skinSmoothStrength) {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "setSkinSmoothStrength::strength=" + skinSmoothStrength);

        // The boolean result comes directly from the engine. This class attaches no meaning of its
        // own to it.
        return engine.setSkinSmoothStrength(skinSmoothStrength);
    }

    /**
     * <p>This method gets current skin smooth strength of makeup engine.</p>
     *
     * @return skin smooth strength
     */
    @Deprecated
    @WorkerThread
    public int getSkinSmoothStrength() {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "getSkinSmoothStrength");

        return engine.getSkinSmoothStrength();
    }

    /**
     * <p>This method clears the given effect from engine.</p>
     */

    @WorkerThread
    public void clearEffect(@NonNull final MakeupEffect effect, @Nullable final Callback callback) {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "clearEffect::effect=" + effect);

        // The effect is logged before it is checked, so a null effect appears as "null" in the log
        // just before the check rejects it.
        Checks.checkNotNull(effect, "effect can't be null");
        engine.clearEffect(effect, callback);
    }

    /**
     * <p>This method clears all effects from engine.</p>
     */

    @WorkerThread
    public void clearAllEffects() {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "clearAllEffects");

        // Clears every effect. Unlike clearEffect, it takes no callback and reports no result.
        engine.clearAllEffects();
    }

    /**
     * <p>This method downloads and applies the sku.</p>
     *
     * @deprecated Use {@link #downloadAndApplySku(SKUSetting, Callback)} to download SKU and then apply.
     *
     * @param skuGuid the sku guid
     * @param callback for listening the status of setting action
     */
    @Deprecated
    @MainThread
    public void updateSkuGuid(@NonNull final String skuGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "updateSkuGuid::skuGuid=" + skuGuid);

        // The Cancelable returned by the forwarded call is dropped, so a download started this way
        // cannot be cancelled.
        downloadAndApplySku(skuGuid, callback);
    }

    /**
     * <p>This method downloads and applies the sku.</p>
     *
     * @deprecated Use {@link #downloadAndApplySku(SKUSetting, Callback)} to download SKU and then apply
     *
     * @param skuGuid the sku guid
     * @param skuItemGuid the sku item guid
     * @param callback for listening the status of setting action
     */
    @Deprecated
    @MainThread
    public void updateSkuGuid(@NonNull final String skuGuid, @Nullable final String skuItemGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "updateSkuGuid::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid);

        // Same forwarding as the one-argument form. The item guid is passed on unchanged and
        // normalized further down.
        downloadAndApplySku(skuGuid, skuItemGuid, callback);
    }

    /**
     * <p>This method downloads the sku and applies the effect.
     * You can call {@link Cancelable#cancel()} to cancel the download progress.</p>
     *
     * @param skuGuid sku guid
     * @param callback for listening the event of applying a sku
     *
     * @return Cancelable object that you can stop this download task.
     *
     * @deprecated Use {@link #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)} instead.
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySku::skuGuid=" + skuGuid);

        // All single-SKU overloads wrap one SKUSetting in a singleton list and use
        // EffectConfig.DEFAULT. This one also fixes the cache strategy to CACHE_FIRST and passes
        // null as the last engine argument.
        return engine.downloadAndApplySkus(Collections.singletonList(new SKUSetting(skuGuid)), EffectConfig.DEFAULT, CacheStrategy.CACHE_FIRST, callback, null);
    }

    /**
     * <p>This method downloads the sku and applies the effect.
     * You can call {@link Cancelable#cancel()} to cancel the download progress.</p>
     *
     * @param skuGuid sku guid
     * @param skuItemGuid sku item guid
     * @param callback for listening the event of applying a sku
     *
     * @return Cancelable object that you can stop this download task.
     *
     * @deprecated Use {@link #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)} instead.
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid,
                                          @Nullable final String skuItemGuid,
                                          @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySku::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid);

        // Only the item guid goes through GuidConverter.normalize. The top-level skuGuid is used
        // as given.
        final SKUSetting skuSetting = new SKUSetting(skuGuid, GuidConverter.normalize(skuItemGuid));
        return engine.downloadAndApplySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, CacheStrategy.CACHE_FIRST, callback, null);
    }

    /**
     * <p>This method downloads the sku and applies the effect.
     * You can call {@link Cancelable#cancel()} to cancel the download progress.</p>
     *
     * @param skuGuid sku guid
     * @param skuItemGuid sku item guid
     * @param subItemGuid sub item guid which belongs to sku item
     * @param callback for listening the event of applying a sku
     *
     * @return Cancelable object that you can stop this download task.
     *
     * @deprecated Use {@link #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)} instead.
     */
    @Deprecated
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final String skuGuid,
                                          @Nullable final String skuItemGuid,
                                          @Nullable final String subItemGuid,
                                          @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySku::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid);

        // Both the item guid and the sub-item guid are normalized, while the skuGuid is left as
        // given. This is the same rule as in the two-guid overload.
        final SKUSetting skuSetting = new SKUSetting(skuGuid, GuidConverter.normalize(skuItemGuid), GuidConverter.normalize(subItemGuid));
        return engine.downloadAndApplySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, CacheStrategy.CACHE_FIRST, callback, null);
    }

    /**
     * <p>This method downloads the sku and applies the effect.
     * You can call {@link Cancelable#cancel()} to cancel the download progress.</p>
     *
     * @param skuSetting sku setting
     * @param callback for listening the event of applying a sku
     *
     * @return Cancelable object that you can stop this download task.
     */
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final SKUSetting skuSetting, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySku::skuSetting=" + skuSetting);

        // Same defaults as the string overloads, but the caller builds the SKUSetting, so no guid
        // normalization happens here.
        return engine.downloadAndApplySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, CacheStrategy.CACHE_FIRST, callback, null);
    }

    /**
     * <p>This method downloads the sku and applies the effect.</p>
     *
     * @param skuSetting The sku setting.
     * @param cacheStrategy Cache strategy for looking up SKU file cache.
     * @param callback For listening the event of applying a sku
     *
     * @return Cancelable object that you can stop this download task.
     */
    @MainThread
    public Cancelable downloadAndApplySku(@NonNull final SKUSetting skuSetting,
                                          @NonNull final CacheStrategy cacheStrategy,
                                          @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySku::skuSetting=" + skuSetting + ", cacheStrategy=" + cacheStrategy);

        // The only single-SKU overload that lets the caller choose the cache strategy. The effect
        // config is still DEFAULT.
        return engine.downloadAndApplySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, cacheStrategy, callback, null);
    }

    /**
     * <p>This method downloads the skus and applies the effects.</p>
     *
     * @param skuSettings The sku settings.
     * @param effectConfig The effect config.
     * @param cacheStrategy Cache strategy for looking up SKU file cache.
     * @param callback For listening the event of applying skus
     *
     * @return Cancelable object that you can stop this download task.
     */
    @MainThread
    public Cancelable downloadAndApplySkus(@NonNull final List<SKUSetting> skuSettings,
                                           @NonNull final EffectConfig effectConfig,
                                           @NonNull final CacheStrategy cacheStrategy,
                                           @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplySkus::skuSettings=" + Iterables.toString(skuSettings) + ", effectConfig=" + effectConfig + ", cacheStrategy=" + cacheStrategy);

        // The list form hands the caller's list, config and strategy to the engine unchanged. It
        // is the only download variant that is not wrapped in a singleton list.
        return engine.downloadAndApplySkus(skuSettings, effectConfig, cacheStrategy, callback, null);
    }

    /**
     * <p>This method applies the look with the given guid.</p>
     *
     * @deprecated. Use {@link #downloadAndApplyLook(String, MakeupCam.DownloadAndApplyCallback)} instead.
     *
     * @param lookGuid the guid of look
     * @param callback listener to notify applying result
     */
    @Deprecated
    @MainThread
    public void updateLookGuid(@NonNull final String lookGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "updateLookGuid::lookGuid=" + lookGuid);

        // Goes to the engine's applyLook, not to downloadAndApplyLook. It returns nothing, so the
        // operation cannot be cancelled.
        engine.applyLook(lookGuid, callback);
    }

    /** @see #downloadAndApplyLook(String, MakeupCam.DownloadAndApplyCallback) */
    @Keep
    @KeepPublicClassMembers
    public interface DownloadAndApplyCallback {

        /**
         * A shared instance for callers that want no notifications.
         */
        DownloadAndApplyCallback NOP = new NoOpDownloadCallback();

        /**
         * <p>This method indicates the downloading and applying are both successful.
         */
        void onSuccess();

        /**
         * <p>This method indicates the download process is failed. The cause will be returned in {@link ErrorCode}.</p>
         */
        void onFailure(@NonNull final ErrorCode errorCode);

        /**
         * This method reports the download progress.
         *
         * @param percentage The current downloading percentage.
         */
        void downloadProgress(final double percentage);
    }

    /**
     * <p>This method downloads and applies the look from Look guid.</p>
     *
     * @param lookGuid the Look Guid.
     * @param downloadAndApplyCallback Listener to get this method status.
     * @return Cancelable object that you can stop this task.
     */
    @MainThread
    public Cancelable downloadAndApplyLook(@NonNull final String lookGuid, @Nullable final DownloadAndApplyCallback downloadAndApplyCallback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplyLook::lookGuid=" + lookGuid);

        // Without a strategy, the engine's downloadAndApplyLook is used. The overload below calls
        // a separate engine method for the strategy version.
        return engine.downloadAndApplyLook(lookGuid, downloadAndApplyCallback);
    }

    /**
     * <p>This method downloads and applies the look from Look guid. It is similar with
     * {@link #downloadAndApplyLook(String, DownloadAndApplyCallback)}
     * but supports cache strategy.</p>
     *
     * @param lookGuid the Look Guid.
     * @param cacheStrategy The cache strategy for loading Look/SKU files.
     * @param downloadAndApplyCallback Listener to get this method status.
     * @return Cancelable object that you can stop this task.
     */
    @MainThread
    public Cancelable downloadAndApplyLook(@NonNull final String lookGuid,
                                           @NonNull final CacheStrategy cacheStrategy,
                                           @Nullable final DownloadAndApplyCallback downloadAndApplyCallback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "downloadAndApplyLook::lookGuid=" + lookGuid + ", cacheStrategy=" + cacheStrategy);

        return engine.downloadAndApplyLookStrategy(lookGuid, cacheStrategy, downloadAndApplyCallback);
    }

    /**
     * <p>This method applies the sku setting without downloading.</p>
     *
     * @param skuSetting sku setting
     * @param callback for listening the event of applying a sku
     *
     * @see #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)
     */
    public void applySkuGuid(@NonNull final SKUSetting skuSetting, @Nullable final Callback callback) {
        // The main-thread rule is enforced at runtime by this check, as in the annotated
        // overloads.
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkuGuid::skuSetting=" + skuSetting);

        // Applies without downloading, using EffectConfig.DEFAULT. Use applySkus with an
        // EffectConfig to pass a different config.
        engine.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /**
     * <p>This method applies the sku guid without downloading.</p>
     *
     * @deprecated. Use {@link #applySkuGuid(SKUSetting, Callback)} instead.
     *
     * @param skuGuid sku guid
     * @param callback for listening the event of applying a sku.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkuGuid::skuGuid=" + skuGuid);

        // Only the sku guid is set. The item and sub-item guids are left to SKUSetting's own
        // defaults.
        final SKUSetting skuSetting = new SKUSetting(skuGuid);
        engine.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /**
     * <p>This method applies the sku guid without downloading.</p>
     *
     * @deprecated. Use {@link #applySkuGuid(SKUSetting, Callback)} instead.
     *
     * @param skuGuid sku guid
     * @param skuItemGuid sku item guid
     * @param callback for listening the event of applying a sku.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid, @Nullable final String skuItemGuid,
                             @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkuGuid::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid);

        // Normalization matches the download overload with the same arguments, so both paths see
        // the same item guid.
        final SKUSetting skuSetting = new SKUSetting(skuGuid, GuidConverter.normalize(skuItemGuid));
        engine.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /**
     * <p>This method applies the sku guid without downloading.</p>
     *
     * @deprecated Use {@link #applySkuGuid(SKUSetting, Callback)} instead.
     *
     * @param skuGuid the sku guid
     * @param skuItemGuid the sku item guid
     * @param subItemGuid the sub item guid
     * @param callback for listening the event of applying a sku.
     */
    @Deprecated
    @MainThread
    public void applySkuGuid(@NonNull final String skuGuid,
                             @Nullable final String skuItemGuid,
                             @Nullable final String subItemGuid,
                             @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkuGuid::skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid + ", subItemGuid=" + subItemGuid);

        final SKUSetting skuSetting = new SKUSetting(skuGuid, GuidConverter.normalize(skuItemGuid), GuidConverter.normalize(subItemGuid));
        engine.applySkus(Collections.singletonList(skuSetting), EffectConfig.DEFAULT, callback);
    }

    /**
     * <p>This method applies the sku settings without downloading.</p>
     *
     * @param skuSettings sku settings
     * @param callback for listening the event of applying skus
     *
     * @see #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)
     */
    @MainThread
    public void applySkus(@NonNull final List<SKUSetting> skuSettings, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkus::skuSettings=" + Iterables.toString(skuSettings));

        // Like the single-SKU apply but for a list. The config is fixed to DEFAULT.
        engine.applySkus(skuSettings, EffectConfig.DEFAULT, callback);
    }

    /**
     * <p>This method applies the sku settings without downloading.</p>
     *
     * @param skuSettings sku settings
     * @param effectConfig The effect config.
     * @param callback for listening the event of applying skus
     *
     * @see #downloadAndApplySku(SKUSetting, CacheStrategy, Callback)
     */
    @MainThread
    public void applySkus(@NonNull final List<SKUSetting> skuSettings,
                          @NonNull final EffectConfig effectConfig,
                          @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applySkus::skuSettings=" + Iterables.toString(skuSettings) + ", effectConfig=" + effectConfig);

        engine.applySkus(skuSettings, effectConfig, callback);
    }


    /**
     * <p>This method applies the makeup effect by list of MakeupEffectID.</p>
     *
     * @param effectIDList the list of makeup effect structure
     * @param clearFirst clean previous effect data before applying
     * @param callback for listening the event of applying.
     */
    @MainThread
    public void applyEffectIDs(@NonNull final List<MakeupEffectID> effectIDList,
                               final boolean clearFirst, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applyEffectIDs::effectIDs=" + Iterables.toString(effectIDList) + ", clearFirst=" + clearFirst);

        // clearFirst is forwarded unchanged. Whether old effect data is kept is decided by the
        // engine.
        engine.applyEffectIds(effectIDList, clearFirst, callback);
    }

    /**
     * <p>
     * This method applies the look regarding to the guid.
     *
     * @param lookGuid the guid of look
     * @param callback for listening the event of applying a look.
     */
    @MainThread
    public void applyLookGuid(@NonNull final String lookGuid, @Nullable final Callback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "applyLookGuid::lookGuid=" + lookGuid);

        // Calls the engine's applyLookGuid, a separate method from the applyLook used by the
        // deprecated updateLookGuid.
        engine.applyLookGuid(lookGuid, callback);
    }

    @Keep
    @KeepPublicClassMembers
    public interface Callback {

        /**
         * A shared instance that can be passed where a non-null Callback is wanted.
         */
        Callback NOP = new NoOpCallback();

        /**
         * <p>This method indicates that all needed actions are complete without any error.
         */
        void onSuccess();

        /**
         * <p>This method indicates that error occur while doing some actions.</p>
         */
        void onFailure(@NonNull final ErrorCode errorCode);
    }

    /**
     * Picture results: the thumbnail is nullable, while the original is always non-null.
     */
    @Keep
    @KeepPublicClassMembers
    public interface PictureCallback {

        /**
         * <p>This method gives the result when taking picture complete.</p>
         *
         * @param thumbnail The downsized image for taken picture, may be null.
         * @param original The image for taken picture with original size.
         */
        void onPictureTaken(@Nullable final Bitmap thumbnail,
                            @NonNull final Bitmap original);

        /**
         * <p>This method is called if taking picture failed.</p>
         */
        void onFailure(@NonNull final Throwable throwable);
    }

    /**
     * <p>This method does take picture action with the applied effects.</p>
     *
     * @param captureThumbnail Indicates to capture the thumbnail.
     * @param captureOriginal Indicates to capture the original.
     * @param gpuPreDownload Indicates use gpu predownload.
     * @param anonymisedSnapshot Indicates to take an anonymised snapshot.
     * @param callback This is for listening picture data taking event.
     */
    @WorkerThread
    public void takePicture(final boolean captureThumbnail,
                            final boolean captureOriginal,
                            final boolean gpuPreDownload,
                            final boolean anonymisedSnapshot,
                            @NonNull final PictureCallback callback) {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "takePicture");

        // All four capture flags are passed to the engine without being combined or checked here.
        engine.takePicture(captureThumbnail, captureOriginal, gpuPreDownload, anonymisedSnapshot, callback);
    }

    /**
     * <p>This method does take picture action from the given buffer with the applied effects.</p>
     *
     * @param captureThumbnail Indicates to capture the thumbnail.
     * @param captureOriginal Indicates to capture the original.
     * @param gpuPreDownload Indicates use gpu predownload.
     * @param anonymisedSnapshot Indicates to take an anonymised snapshot.
     * @param data from camera
     * @param width original width from camera
     * @param height original height from camera
     * @param callback This is for listening picture data taking event.
     */
    @WorkerThread
    public void takePictureByBuffer(final boolean captureThumbnail,
                                    final boolean captureOriginal,
                                    final boolean gpuPreDownload,
                                    final boolean anonymisedSnapshot,
                                    @NonNull final byte[] data, final int width, final int height,
                                    @NonNull final PictureCallback callback) {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "takePictureByBuffer");

        // The buffer and its width and height are not validated here. They must describe the same
        // image that the engine expects from the camera.
        engine.takePictureByBuffer(captureThumbnail, captureOriginal, gpuPreDownload, anonymisedSnapshot, data, width, height, callback);
    }

    /**
     * Recording progress is reported per encoded frame, in microseconds.
     */
    @Keep
    @KeepPublicClassMembers
    public interface VideoCallback {

        /**
         * <p>This method indicates a frame is encoded, with the related video position.</p>
         */
        void onFrameEncoded(final long videoPositionMicros);

        /**
         * <p>This method is called if video recording failed.</p>
         */
        void onFailure(@NonNull final ErrorCode errorCode);
    }

    /**
     * <p>This method starts video recording.</p>
     *
     * @param destPath The path of destination video file.
     * @param videoWidth The width of destination video.
     * @param videoHeight The height of destination video.
     * @param videoBitrate The bit rate of destination video.
     * @param videoFps The frame rate of destination video.
     * @param callback This is for listening video recording event.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    @WorkerThread
    public void startRecording(final String destPath, final int videoWidth, final int videoHeight,
                               final int videoBitrate, final int videoFps, @NonNull final VideoCallback callback) {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "startRecording");

        // @RequiresPermission is only a lint hint. Nothing here checks RECORD_AUDIO at runtime,
        // and destPath and the numeric settings are not validated before they reach the engine.
        engine.startVideoRecording(destPath, videoWidth, videoHeight, videoBitrate, videoFps, callback);
    }

    /**
     * <p>This method stops video recording.</p>
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    @WorkerThread
    public void stopRecording() {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "stopRecording");

        // Stops the recording started by startRecording. It has the same worker-thread rule.
        engine.stopVideoRecording();
    }

    /**
     * <p> This method get user current effect config by List of {@link MakeupEffectID}
     *
     * @return List of {@link MakeupEffectID}
     */
    @NonNull
    @WorkerThread
    public List<MakeupEffectID> getEffectIDs() {
        MakeupLib.checkWorkerThread();
        Log.b("MakeupCam", "getEffectIDs");

        // The effect list is read on a worker thread, whereas getIntensities and getProductIDs are
        // called on the main thread and answer through callbacks.
        return engine.getEffectIds();
    }

    /**
     * <p>Enables or disables comparison.</p>
     */
    public void enableComparison(boolean enabled) {
        // Neither this method nor setComparisonPosition checks the calling thread.
        Log.b("MakeupCam", "enableComparison::enabled=" + enabled);

        // Comparison on or off is passed to the engine as its skin-smooth enabled flag.
        engine.setSkinSmoothEnabled(enabled);
    }

    /**
     * <p>Sets the comparison position.</p>
     *
     *  @param position comparison position
     */
    public void setComparisonPosition(float position) {
        Log.b("MakeupCam", "setComparisonPosition::position=" + position);

        // The position goes to the engine unchanged as its skin-smooth intensity. No range check
        // is done here.
        engine.setSkinSmoothIntensity(position);
    }

    /**
     * <p>Sets the transition for Lipstick, with duration and color.</p>
     */
    @MainThread
    public void setLipstickTransition(int durationInMS, int baseRGB) {
        MakeupLib.checkMainThread();
        // The color is logged with Integer.toHexString, which does not zero-pad, so 0x00FF00 logs
        // as "ff00".
        Log.b("MakeupCam", "setLipstickTransition::durationInMS=" + durationInMS + ", color=" + Integer.toHexString(baseRGB));

        engine.setEffectDuration(durationInMS, baseRGB);
    }

    /**
     * <p>Sets the intensity values of specific makeup(s).</p>
     *
     * @param specificIntensities intensities by makeup effect
     */
    @MainThread
    public void setIntensities(final @NonNull Map<MakeupEffect, int[]> specificIntensities, final @Nullable Callback callback) {
        MakeupLib.checkMainThread();

        Log.b("MakeupCam", "setIntensities::intensities=" + specificIntensities);
        // The map and its int arrays are handed to the engine by reference, not copied here.
        engine.setIntensities(specificIntensities, callback);
    }

    @Keep
    @KeepPublicClassMembers
    public interface IntensitiesCallback {

        /**
         * This method is a callback method and indicates current makeup intensities has successfully retrieved.
         *
         * @param currentIntensities intensity map
         */
        void onSuccess(Map<MakeupEffect, int[]> currentIntensities);

        /**
         * <p>This method indicates that error occur while doing some actions. </p>
         */
        void onFailure(@NonNull final ErrorCode errorCode);
    }

    /**
     * <p>Gets the current intensity values of makeup through the callback. Please remember that this is an async method</p>
     */
    @MainThread
    public void getIntensities(@NonNull final IntensitiesCallback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "getIntensities");

        // Asynchronous: the result arrives only through the callback, never as a return value.
        engine.getIntensities(callback);
    }

    @Keep
    @KeepPublicClassMembers
    public interface ProductIDCallback {

        /**
         * This method is a callback method and indicates current product ids has successfully retrieved.
         *
         * @param currentProductIds list of current product IDs.
         */
        void onSuccess(List<ProductID> currentProductIds);

        /**
         * <p>This method indicates that error occur while doing some actions. </p>
         */
        void onFailure(@NonNull final ErrorCode errorCode);
    }

    /**
     * <p>Gets the current product IDs through the callback.</p>
     */
    @MainThread
    public void getProductIDs(@NonNull final ProductIDCallback callback) {
        MakeupLib.checkMainThread();
        Log.b("MakeupCam", "getProductIDs");

        // Asynchronous like getIntensities. Product IDs arrive through the callback.
        engine.getProductIDs(callback);
    }

    @MainThread
    public Object getVideoCapture() {
        // Returned as Object, so callers must cast it. There is no thread check here despite the
        // annotation.
        return engine.getFilterHelper();
    }

    /**
     * A plain holder with public mutable fields. faceRect can be null.
     */
    @Keep
    @KeepPublicClassMembers
    public static class FrameInfo {

        /**
         * Option to get face rects
         */
        public static final int OPTION_FACE_RECT = 1 << 0;

        /**
         * Face count in frame
         */
        public int faceCount;

        /**
         * Face rect buffer
         */
        @Nullable
        public RectF[] faceRect;
    }

    /**
     * option is a bit mask. Pass OPTION_FACE_RECT (1 << 0 = 1) to ask for faceRect, and always
     * null-check faceRect. No thread check is done here.
     */
    public FrameInfo getCurrentFrameInfo(int option) {
        return engine.getFrameInfo(option);
    }
}
