package com.renvivel.mcsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.AppConfig;
import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.SdkBootstrap;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.SetCountryEvent;
import com.torletro.youcammakeup.core.VenusModel;
import com.torletro.youcammakeup.database.ymk.cachestrategy.CacheStrategyForCacheFirstThenUpdateDao;
import com.torletro.youcammakeup.jniproxy.NativePlatform;
import com.torletro.youcammakeup.kernelctrl.EditorSession;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.InitNetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManager;
import com.torletro.youcammakeup.kernelctrl.c.QuickLaunchSettings;
import com.torletro.youcammakeup.kernelctrl.c.SdkPreferences;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.google.common.base.MoreObjects;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.mcsdk.internal.DebugConfig;
import com.pf.common.AppContext;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.io.IO;
import com.pf.common.logger.LoggerSettings;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxFutures;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/** This class provide common methods to MakeupCam SDK. */
@Keep
@KeepPublicClassMembers
public final class MakeupLib {
    /**
     * The version is a fixed string and is logged as VERSION when the init pipeline reads its
     * configuration.
     */
    public static String getVersion() {
        return "1.19.5.81.32021536";
    }

    /**
     * Read and written only in initInternal, which runs on the main thread. Release never resets
     * it, so SdkBootstrap and the RxJava error handler are set up at most once per process.
     */
    private static boolean basicInitialized = false;

    /**
     * Created by the init pipeline after the engine is up. The release chain sets it back to null,
     * so readers must hold handlerLock and allow for null.
     */
    @GuardedBy("HANDLER_LOCK")
    static SkuHandler skuHandler = null;

    @GuardedBy("HANDLER_LOCK")
    static LookHandler lookHandler = null;

    /**
     * Replaced with fresh defaults when a release finishes, whether it succeeds or fails. Init
     * fills in its option, config and model path.
     */
    static volatile ApplyEffectCtrl.SdkSettings effectSettings = new ApplyEffectCtrl.SdkSettings();

    /**
     * Holds DEFAULT until an init succeeds, and returns to DEFAULT after every release.
     */
    @NonNull
    static volatile Configuration configuration = Configuration.DEFAULT;

    /**
     * Written only on the main thread: by initInternal, by release, and by the pipeline results,
     * which are observed on the main thread. Volatile so that any thread reading getState sees the
     * latest value.
     */
    static volatile MakeupLib.State state = MakeupLib.State.RELEASED;
    /**
     * Both futures start out completed. This lets the first init wait on releaseFuture, and the
     * first release wait on initFuture, without blocking.
     */
    private static ListenableFuture<Object> initFuture = Futures.<Object>immediateFuture("MakeupLib");
    private static ListenableFuture<Object> releaseFuture = Futures.<Object>immediateFuture("MakeupLib");
    final static Object handlerLock = new Object();
    final static ProductMappingLoader productMapping = ProductMappingLoader.create();
    private static volatile Disposable skuFeatureSubscription = Disposables.disposed();

    @Keep
    @KeepPublicClassMembers
    public interface EnableMappingModeCallback {
        void onSuccess();

        void onFailure(ErrorCode errorCode);
    }

    @Keep
    @KeepPublicClassMembers
    public interface PreviewModeCallback {
        void onFinish();
    }

    /** Initializing SDK status. */
    @Keep
    @KeepPublicClassMembers
    public enum State {
        INITIALIZED,
        INITIALIZING,
        RELEASED,
        RELEASING
    }

    @Keep
    @KeepPublicClassMembers
    public interface ReleaseCallback {
        void onReleased();
    }

    /**
     * The model path which required for initializing SDK.
     *
     * @see #init(Context, ModelPath, InitialCallback)
     */
    @Keep
    @KeepPublicClassMembers
    public static final class ModelPath {
        /**
         * When true, filePath is relative to the assets folder. Otherwise it is a file system
         * path.
         */
        final boolean fromAssets;
        final String filePath;

        /**
         * Creates a {@link ModelPath} instance by a model file path which located in the assets folder.
         *
         * @param path The relative path to the model file in the assets folder.
         * @return A {@link ModelPath} instance with the specific model file path.
         */
        public static ModelPath assets(@NonNull String path) {
            return new ModelPath(true, Checks.checkNotNull(path, "path can't be null"));
        }

        /**
         * Creates a {@link ModelPath} instance by a model file path.
         *
         * @param path The model file path.
         * @return A {@link ModelPath} instance with the specific model file path.
         */
        public static ModelPath file(@NonNull String path) {
            // A null path is still rejected, by the check in the constructor.
            return new ModelPath(false, path);
        }

        private ModelPath(boolean fromAssets, @NonNull String path) {
            this.fromAssets = fromAssets;
            // The stored path is the normalized form of the given one. It is never null.
            this.filePath = IO.normalize(Checks.checkNotNull(path));
        }
    }

    /**
     * The model which required for initializing SDK.
     * @deprecated Use {@link ModelPath} instead.
     */
    @Deprecated
    @Keep
    @KeepPublicClassMembers
    public final static class Model {
        @NonNull public final String eyebrow;
        @NonNull public final String occluder;
        @NonNull public final String cade;
        @NonNull public final String regressor;
        @NonNull public final String hairDye;
        @NonNull public final String face3DPose;

        /**
         * Create a model with the corresponding model files path.
         *
         * @param cadePath The cade model file path.
         * @param regressorPath The regressor model file path.
         * @param hairDyePath The hair dye model file path.
         * @param face3DPosePath The face 3D pose model file path.
         * @param occluderPath The occluder model file path.
         * @param eyebrowPath The eyebrow model file path.
         */
        @Deprecated
        public Model(@NonNull String cadePath,
                     @NonNull String regressorPath,
                     @NonNull String hairDyePath,
                     @NonNull String face3DPosePath,
                     @NonNull String occluderPath,
                     @NonNull String eyebrowPath) {
            this.cade = Checks.checkNotNull(cadePath);
            this.regressor = Checks.checkNotNull(regressorPath);
            this.hairDye = Checks.checkNotNull(hairDyePath);
            this.face3DPose = Checks.checkNotNull(face3DPosePath);
            this.occluder = Checks.checkNotNull(occluderPath);
            this.eyebrow = Checks.checkNotNull(eyebrowPath);
        }

        /**
         * Slots the legacy Model has no path for are passed as empty strings.
         */
        VenusModel.ModelPaths toEngineModel() {
            return new VenusModel.ModelPaths(cade, regressor, "", hairDye, face3DPose, "", eyebrow, "", "");
        }
    }

    private MakeupLib() {
    }

    /**
     * Get the model name which required for initializing.
     *
     * @deprecated Initialize with {@link ModelPath} by using {@link #init(Context, ModelPath, InitialCallback)} instead.
     *
     * @return a Model instance with the default model file names.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @Deprecated
    @MainThread
    public static Model getModelName(Context applicationContext) {
        // AppContext is set up here so that the default model file names can be read before init
        // runs.
        checkMainThread();
        AppContext.init(applicationContext.getApplicationContext(), SdkBootstrap.CONTEXT_OPTIONS);

        return new Model(VenusModel.ModelFiles.Names.cade, VenusModel.ModelFiles.Names.regressor,
                VenusModel.ModelFiles.Names.hairDye, VenusModel.ModelFiles.Names.face3DPose,
                "mean_face_occluder.obb", VenusModel.ModelFiles.Names.eyebrow);
    }

    @Deprecated
    @MainThread
    public static void init(@NonNull Context context,
                            @NonNull Model model,
                            @NonNull InitialCallback initialCallback) {
        // All init overloads funnel into initInternal, each with its callback wrapped so
        // completion is reported the same way.
        initInternal(context, MakeupLib.ModelSource.fromModel(model), null, Configuration.DEFAULT, new MakeupLib.InitialCallbackWrapper(initialCallback));
    }

    /**
     * Initializing SDK with a {@link InitialCallback} which will be notified when initializing finished.
     * <br>If need to preload some features.
     * Please use {@link #init(Context, ModelPath, Path, Configuration, InitialWithPreloadCallback)} instead.
     *
     * @param context The application context.
     * @param modelPath The path to the model files.
     * @param initialCallback The InitialCallback.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @MainThread
    public static void init(@NonNull Context context,
                            @NonNull ModelPath modelPath,
                            @NonNull InitialCallback initialCallback) {
        initInternal(context, MakeupLib.ModelSource.fromPath(modelPath), null, Configuration.DEFAULT, new MakeupLib.InitialCallbackWrapper(initialCallback));
    }

    /**
     * Initializing SDK with a SDK configuration.
     * <br>If need to preload some features.
     * Please use {@link #init(Context, ModelPath, Path, Configuration, InitialWithPreloadCallback)} instead.
     *
     * @param context The application context.
     * @param modelPath The path to the model files.
     * @param configuration The SDK configuration.
     * @param initialCallback The completion callback.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @MainThread
    public static void init(@NonNull Context context,
                            @NonNull ModelPath modelPath,
                            @NonNull Configuration configuration,
                            @NonNull InitialCallback initialCallback) {
        initInternal(context, MakeupLib.ModelSource.fromPath(modelPath), null, configuration, new MakeupLib.InitialCallbackWrapper(initialCallback));
    }

    /**
     * Initializing SDK with a {@link InitialWithPreloadCallback} which will be notified when initializing finished and preloading finished.
     *
     * @param context The application context.
     * @param modelPath The path to the model files.
     * @param preloadPath The path to the preloading resources.
     * @param initialCallback The completion callback.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @MainThread
    public static void init(@NonNull Context context,
                            @NonNull ModelPath modelPath,
                            @Nullable Path preloadPath,
                            @NonNull InitialWithPreloadCallback initialCallback) {
        initInternal(context, MakeupLib.ModelSource.fromPath(modelPath), preloadPath, Configuration.DEFAULT, new MakeupLib.InitialCallbackWrapper(initialCallback));
    }

    /**
     * Initializing SDK with a SDK configuration and a {@link InitialWithPreloadCallback}
     * which will be notified when initializing finished and preloading finished.
     *
     * @param context The application context.
     * @param modelPath The path to the model files.
     * @param preloadPath The path to the preloading resources.
     * @param configuration The SDK configuration.
     * @param initialCallback The completion callback.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @MainThread
    public static void init(@NonNull Context context,
                            @NonNull ModelPath modelPath,
                            @Nullable Path preloadPath,
                            @NonNull Configuration configuration,
                            @NonNull InitialWithPreloadCallback initialCallback) {
        initInternal(context, MakeupLib.ModelSource.fromPath(modelPath), preloadPath, configuration, new MakeupLib.InitialCallbackWrapper(initialCallback));
    }

    /** @throws UnsupportedOperationException if this method not calling on the main thread. */
    @MainThread
    private static void initInternal(@NonNull Context context,
                                     @NonNull ModelSource modelSource,
                                     @Nullable Path preloadPath,
                                     @NonNull Configuration configuration,
                                     @NonNull MakeupLib.InitialCallbackWrapper initialCallback) {
        checkMainThread();
        Checks.checkNotNull(context, "applicationContext can't be null");
        Checks.checkNotNull(configuration, "configuration can't be null");

        Log.info("MakeupLib", "SDK start init. preloadPath=" + preloadPath + ", configuration=" + configuration);

        if (MakeupLib.state == MakeupLib.State.INITIALIZED) {
            Log.info("MakeupLib", "SDK already initialized.");
            // The callback is run on the main thread with whatever preload errors its own wrapper
            // holds. In this path that is an empty map.
            AppContext.runOnMainThread(initialCallback::notifyInitialized);
            return;
        }

        // A call made while initializing joins the running init. Its modelSource, preloadPath and
        // configuration are ignored, and only the first call's values take effect.
        if (MakeupLib.state == MakeupLib.State.INITIALIZING) {
            Log.info("MakeupLib", "SDK is initializing.");
            notifyInitResult(initialCallback);
            return;
        }

        Log.info("MakeupLib", "SDK start initializing.");
        // The state is set before bootstrapping, so a call made during this step already sees
        // INITIALIZING.
        MakeupLib.state = MakeupLib.State.INITIALIZING;

        if (!basicInitialized) {
            Context applicationContext = context.getApplicationContext();
            SdkBootstrap sdkBootstrap = new SdkBootstrap(applicationContext);
            sdkBootstrap.initialize();

            initRxJavaErrorHandler();

            basicInitialized = true;
        }

        // initFuture must be replaced before notifyInitResult below and before any later
        // release(). That way both wait on this run and not on the previous one.
        SettableFuture<Object> engineInitFuture = SettableFuture.create();
        initFuture = engineInitFuture;

        // Initializing starts only after any pending release has finished.
        FutureUtils.addCallback(releaseFuture, new InitTaskCallback(modelSource, engineInitFuture, preloadPath, configuration, initialCallback), AsyncTask.THREAD_POOL_EXECUTOR);

        notifyInitResult(initialCallback);
    }

    /**
     * Installs the SDK handler only when the app has none and RxJava is not locked down, so an
     * existing app handler is never replaced. The catch covers setErrorHandler refusing at
     * runtime.
     */
    private static void initRxJavaErrorHandler() {
        if (RxJavaPlugins.getErrorHandler() == null) {
            if (RxJavaPlugins.isLockdown()) {
                Log.warn("MakeupLib", "Can not set RxJava error handler since it locked.");
            } else {
                try {
                    Log.info("MakeupLib", "Set RxJava error handler.");
                    RxJavaPlugins.setErrorHandler(new ErrorHandler());
                    Log.info("MakeupLib", "RxJava error handler set.");
                } catch (Throwable e) {
                    Log.error("MakeupLib", "Can not set RxJava error handler.", e);
                }
            }
        } else {
            Log.info("MakeupLib", "Already has RxJava error handler.");
        }
    }

    private static void notifyInitResult(MakeupLib.InitialCallbackWrapper initialCallback) {
        // The callback fires when initFuture completes, with success or failure. A late caller
        // therefore gets the same result as the one that started init.
        FutureUtils.addCallback(initFuture, new InitResultCallback(initialCallback));
    }

    abstract static class ModelSource {

        @Deprecated
        static MakeupLib.ModelSource fromModel(Model model) {
            return new LegacyModelSource(model);
        }

        static MakeupLib.ModelSource fromPath(MakeupLib.ModelPath modelPath) {
            return new ModelPathSource(modelPath);
        }

        /**
         * Throws if the engine rejects the paths, which fails the init pipeline.
         */
        static void setModelPath(VenusModel.ModelPaths modelPath) {
            if (!VenusModel.setModelPath(modelPath)) {
                throw new RuntimeException("setModelPath failed.");
            }

            VenusModel.getInstance().initialize();
        }

        abstract void initEngine();

        abstract String getModelPath();
    }

    static class InitialCallbackWrapper {
        /**
         * Keyed by feature name. It is concurrent because preload steps may record errors from
         * worker threads.
         */
        final Map<String, ErrorCode> preloadErrors = new ConcurrentHashMap<>();
        final InitialWithPreloadCallback callback;

        InitialCallbackWrapper(@NonNull InitialCallback initialCallback) {
            Checks.checkNotNull(initialCallback, "initialCallback can't be null!");

            callback = new InitialCallbackAdapter(this, initialCallback);
        }

        InitialCallbackWrapper(InitialWithPreloadCallback initialWithPreloadCallback) {
            callback = Checks.checkNotNull(initialWithPreloadCallback, "initialWithPreloadCallback can't be null!");
        }

        /**
         * Only the first error reported for a feature is kept. Later ones for the same name are
         * dropped.
         */
        void recordPreloadError(String featureName, ErrorCode errorCode) {
            if (!preloadErrors.containsKey(featureName)) {
                preloadErrors.put(featureName, errorCode);
            }
        }

        void notifyInitialized() {
            Log.info("InitialCallbackWrapper", "[onInitialized] preloadError=" + preloadErrors);
            callback.onInitialized(preloadErrors);
        }

        void notifyFailure(ErrorCode errorCode) {
            Log.warn("InitialCallbackWrapper", "[onFailure] preloadError=" + preloadErrors);
            callback.onFailure(errorCode, preloadErrors);
        }
    }

    @Keep
    @KeepPublicClassMembers
    public interface InitialCallback {
        void onInitialized();

        void onFailure(ErrorCode errorCode);
    }

    /**
     * The callback which will be notified when the initializing was finished.
     */
    @Keep
    @KeepPublicClassMembers
    public interface InitialWithPreloadCallback {

        /**
         * The initializing process has finished.
         *
         * @param errorCode The preload errors.
         * The key of the Map is feature name and the value of the Map is the corresponded ErrorCode.
         */
        void onInitialized(Map<String, ErrorCode> errorCode);

        /**
         * Initializing failed.
         * <br>Should not continue using SDK.
         * @param errorCode The Error Code of the failure.
         * @param preloadErrors The preload errors.
         * <br>The key of the Map is feature name and the value of the Map is the corresponded ErrorCode.
         */
        void onFailure(ErrorCode errorCode, Map<String, ErrorCode> preloadErrors);
    }

    @SuppressLint("CheckResult")
    static void runInitPipeline(ModelSource modelSource, SettableFuture<Object> engineInitFuture, Path preloadPath, Configuration configuration, InitialCallbackWrapper initialCallback) {
        Completable.fromAction(DebugConfig::init)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "DebugConfig::init.", throwable);
                    return Completable.complete();
                })
                .andThen(Single.fromCallable(() -> {
                    // A missing or unreadable config.json fails the whole init.
                    if (!AppConfig.Values.load()) {
                        throw new IOException("Can't load config.json from assets.");
                    }
                    // The API key is masked so that it never reaches the log.
                    Log.info("MakeupLib", MoreObjects.toStringHelper("SDK configurations")
                            .add("VERSION", getVersion())
                            .add("COUNTLY_ID", AppConfig.Values.countlyId)
                            .add("API_KEY", TextUtils.isEmpty(AppConfig.Values.apiKey) ? AppConfig.Values.apiKey : "***")
                            .add("PARAMETER_PLATFORM", AppConfig.Values.platform)
                            .add("PARAMETER_PRODUCT", AppConfig.Values.product)
                            .add("PARAMETER_VERSION", AppConfig.Values.version)
                            .add("PARAMETER_VERSION_TYPE", AppConfig.Values.versionType)
                            .add("DOMAINS", AppConfig.Values.domains)
                            .toString());
                    return "MakeupLib";
                }))
                .map(tag -> {
                    // Effect options are copied from stored preferences into the shared
                    // effectSettings before authorization runs.
                    effectSettings.effectOption = SdkPreferences.getInstance().getEffectOption();
                    effectSettings.effectConfig = SdkPreferences.getInstance().getEffectConfig();
                    CLFlurryAgentHelper.init(AppContext.get());
                    return tag;
                })
                .flatMap(tag -> checkAuthorization())
                .map(isSucceed -> {
                    try {
                        // A null database counts as a failure. Any failure here is reported as
                        // DBOpenFailedException so that callers get DATABASE_OPEN_FAILED.
                        Checks.checkNotNull(YmkDatabase.getWritableDatabase2());
                        return isSucceed;
                    } catch (Throwable e) {
                        Log.error("MakeupLib", "Init DB failed.", e);
                        throw new DBOpenFailedException();
                    }
                })
                .flatMap(MakeupLib::updateCacheStrategyAsync)
                .flatMap(isSucceed -> {
                    // Preloading runs only for a non-null path with a non-empty filePath. A failed
                    // preload is logged and does not fail init.
                    if (preloadPath != null && !TextUtils.isEmpty(preloadPath.filePath)) {
                        return new Preloader(preloadPath, initialCallback).preload()
                                .onErrorResumeNext(throwable -> {
                                    Log.error("MakeupLib", "preload failed.", throwable);
                                    return Completable.complete();
                                })
                                .toSingle(() -> isSucceed);
                    }
                    Log.info("MakeupLib", "preloadPath is empty, ignore preload step");
                    return Single.just(isSucceed);
                })
                .map(isSucceed -> {
                    prepareKernel();
                    subscribeSkuFeature();
                    try {
                        // A link or static-init failure is wrapped in an Error with a clear
                        // message. It still ends in the pipeline's error handler.
                        SdkBootstrap.loadNativeLibraries();
                    } catch (UnsatisfiedLinkError | ExceptionInInitializerError e) {
                        throw new Error("Can't load native libraries.", e);
                    }
                    // The engine is initialized only after the native libraries are loaded.
                    modelSource.initEngine();
                    Log.info("MakeupLib", "Is64Bit=" + NativePlatform.is64Bit());
                    if (TestConfigHelper.getInstance().isTestConfigEnabled()) {
                        Log.info("MakeupLib", "enable test config");
                    }
                    // The handlers are published only once the engine is ready, so getSkuHandler
                    // never returns one before that.
                    synchronized (handlerLock) {
                        skuHandler = new SkuHandler();
                        lookHandler = new LookHandler();
                    }
                    productMapping.start();
                    return isSucceed;
                })
                .doOnSuccess(isSucceed -> CLFlurryAgentHelper.onStart())
                .onErrorResumeNext(throwable -> Completable.fromRunnable(CLFlurryAgentHelper::onStop)
                        .andThen(Single.<Boolean>error(throwable)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (state == MakeupLib.State.INITIALIZING) {
                        state = MakeupLib.State.INITIALIZED;
                    }
                    // The model path and configuration are applied only on success. A failed init
                    // leaves both as they were.
                    effectSettings.modelPath = modelSource.getModelPath();
                    MakeupLib.configuration = configuration;
                    Log.info("MakeupLib", "SDK initialized.");
                    engineInitFuture.set(result);
                }, throwable -> {
                    // Back to RELEASED rather than INITIALIZING, so the next init call starts a
                    // new attempt.
                    if (state == MakeupLib.State.INITIALIZING) {
                        state = MakeupLib.State.RELEASED;
                    }
                    Log.error("MakeupLib", "SDK init failed.", throwable);
                    engineInitFuture.setException(throwable);
                });
    }

    /**
     * Auto refresh the authorization.
     */
    static Single<Boolean> checkAuthorization() {
        // updateAuthorizationState is called first, so the required flag is read from fresh state.
        return Single.fromCallable(() -> {
                    SdkPreferences.getInstance().updateAuthorizationState();
                    return SdkPreferences.getInstance().isAuthorizationRequired();
                })
                .flatMap(isAuthorizationRequired -> {
                    // The init status fetch is started in every case. Only the wait on its result
                    // is skipped when no authorization is required.
                    ListenableFuture<String> future = NetworkTaskManager.getInstance().fetchInitStatus();
                    if (!isAuthorizationRequired) {
                        return Single.just(true);
                    }
                    return RxFutures.toSingle(future, CallingThread.ANY)
                            .map(status -> {
                                // The flag is re-read after the fetch finishes. If it is still
                                // required, authorization is treated as failed.
                                if (SdkPreferences.getInstance().isAuthorizationRequired()) {
                                    throw new NoAuthorizationException();
                                }
                                return true;
                            })
                            .onErrorResumeNext(throwable -> {
                                // With no network available, the failure is reported as
                                // NoConnectionException with the original error as its cause.
                                if (!NetworkManager.isNetworkAvailable()) {
                                    Throwable noConnection = new NetworkManager.NoConnectionException();
                                    noConnection.initCause(throwable);
                                    return Single.<Boolean>error(noConnection);
                                }
                                return Single.<Boolean>error(throwable);
                            });
                });
    }

    /**
     * Apply the downloaded cache-first-then-update content and clear the stored rows.
     *
     * @param isSucceed the value passed through to the result.
     */
    static Single<Boolean> updateCacheStrategyAsync(Boolean isSucceed) {
        // Only rows in state DOWNLOADED are applied. The table is then cleared in full, so rows in
        // other states are dropped without being applied.
        return Single.fromCallable(() -> {
                    List<CacheStrategyForCacheFirstThenUpdateDao.Item> rows = CacheStrategyForCacheFirstThenUpdateDao.getAll();
                    Log.info("MakeupLib", "[updateCacheStrategyCacheFirstThenUpdateContent] start update rows.size=" + rows.size());
                    for (CacheStrategyForCacheFirstThenUpdateDao.Item row : rows) {
                        // A row that fails to apply, including one of an unsupported type, is
                        // logged and skipped. The other rows and the clear still run.
                        try {
                            if (row.state == CacheStrategyForCacheFirstThenUpdateDao.State.DOWNLOADED) {
                                switch (row.type) {
                                    case LOOK:
                                        ApplyEffectUtility.LookCacheFirstThenUpdateStrategy.updateDownloadedLook(row);
                                        break;
                                    case SKU:
                                        SkuCacheUpdater.updateSku(row);
                                        break;
                                    case SKU_SET:
                                        SkuCacheUpdater.updateSkuSet(row);
                                        break;
                                    default:
                                        throw new UnsupportedOperationException("type '" + row.type + "' is not supported");
                                }
                            }
                        } catch (Throwable e) {
                            Log.error("MakeupLib", "Error occurred while updating data. row=" + row, e);
                        }
                    }
                    Log.info("MakeupLib", "[updateCacheStrategyCacheFirstThenUpdateContent] update finished");
                    CacheStrategyForCacheFirstThenUpdateDao.clear();
                    Log.info("MakeupLib", "[updateCacheStrategyCacheFirstThenUpdateContent] CacheStrategyForCacheFirstThenUpdateDao.clear() done");
                    return isSucceed;
                })
                .onErrorReturn(throwable -> {
                    Log.error("MakeupLib", "Update CacheStrategyForCacheFirstThenUpdate data failed.", throwable);
                    return isSucceed;
                });
    }

    static void prepareKernel() {
        // The return value is unused. The call is made only for its side effect.
        QuickLaunchSettings.getCountryCode();
    }

    static void subscribeSkuFeature() {
        // The subscription is stored so the release chain can dispose it. A feature init failure
        // is only logged.
        skuFeatureSubscription = SkuManager.getInstance().initFeatures()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Log.info("MakeupLib", "init sku feature success"),
                        throwable -> Log.error("MakeupLib", "init sku feature failed", throwable));
    }

    /**
     * Set the maximum size of the resource cache on the file system.
     *
     * @param maxCacheSizeInMb The maximum size of the cache on the file system, in megabytes.
     * @throws IllegalStateException if the SDK is not initialized.
     * @throws IllegalArgumentException if <code>maxCacheSizeInMb</code> is less than zero.
     */
    public static void setMaxCacheSize(int maxCacheSizeInMb) {
        // Zero is accepted. The stored value is in megabytes and is passed to the cache clean-up
        // when the SDK is released.
        checkInitialized();

        if (maxCacheSizeInMb < 0) {
            throw new IllegalArgumentException("maxCacheSizeInMb can't less than zero.");
        }

        SdkPreferences.getInstance().setMaxCacheSizeInMb(maxCacheSizeInMb);
        Log.info("MakeupLib", "setMaxCacheSize=" + maxCacheSizeInMb);
    }

    /**
     * Get the maximum size of the resource cache on the file system.
     *
     * @return The maximum size of the cache on the file system, in megabytes.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    public static int getMaxCacheSize() {
        checkInitialized();
        return getCacheSizeInternal();
    }

    static int getCacheSizeInternal() {
        return SdkPreferences.getInstance().getMaxCacheSizeInMb();
    }

    /**
     * Set locale code. e.g. "zh_TW", "en_US".
     *
     * @param localeCode The input locale code.
     * @return <code>true</code> means the localeCode is set to SDK successfully.
     * otherwise, returned <code>false</code> if localeCode is empty or its format is incorrect.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    public static boolean setLocaleCode(String localeCode) {
        checkInitialized();

        if (TextUtils.isEmpty(localeCode)) {
            Log.warn("MakeupLib", "localeCode is empty string or null.");
            return false;
        }

        // Exactly two letters, an underscore and two letters. "zh_TW" and "en_us" are accepted as
        // given. "zh-TW", "zh" and "zh_Hant_TW" are rejected.
        Pattern pattern = Pattern.compile("^[a-zA-Z]{2}_[a-zA-Z]{2}$");
        Matcher matcher = pattern.matcher(localeCode);

        if (!matcher.matches()) {
            Log.warn("MakeupLib", "localeCode doesn't match the pattern /" + pattern + ".");
            return false;
        }

        Log.debug("MakeupLib", "Set localeCode=\"" + localeCode + "\" to SDK.");
        SettingHelper.setLocaleCode(localeCode);

        return true;
    }

    /**
     * Return the locale code set to SDK.
     * @return The locale code.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    public static String getLocaleCode() {
        checkInitialized();
        return SettingHelper.getLocaleCode();
    }

    /**
     * Set country code. e.g. TW.
     *
     * @param countryCode The input country code.
     * @return <code>true</code> means the countryCode is set to SDK successfully.
     * otherwise, returned <code>false</code> if countryCode is empty or its format is incorrect.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    public static boolean setCountryCode(String countryCode) {
        checkInitialized();

        if (TextUtils.isEmpty(countryCode)) {
            Log.warn("MakeupLib", "countryCode is empty string or null.");
            return false;
        }

        // Exactly two letters. "TW" and "jp" are accepted as given, while "TWN" and "T1" are
        // rejected.
        Pattern pattern = Pattern.compile("^[a-zA-Z]{2}$");
        Matcher matcher = pattern.matcher(countryCode);

        if (!matcher.matches()) {
            Log.warn("MakeupLib", "countryCode doesn't match the pattern /" + pattern + "/.");
            return false;
        }

        Log.debug("MakeupLib", "Set countryCode=\"" + countryCode + "\" to SDK.");
        SettingHelper.setCountryCode(countryCode);
        // The event is sent only after the code has passed the checks and been stored.
        new SetCountryEvent(countryCode).send();

        return true;
    }

    /**
     * Return the country code set to SDK.
     * @return The country code. e.g. TW, JP.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    public static String getCountryCode() {
        checkInitialized();
        return SettingHelper.getCountryCode();
    }

    /**
     * Enable debug message on logcat.
     *
     * @param lowestPriority The lowest priority of Log.
     */
    public static void enableLogcat(int lowestPriority) {
        // While the debug logcat flag is on, calls here are ignored so the debug setting wins. The
        // same applies to the three logger methods below.
        if (DebugConfig.flags.logcat) {
            Log.info("MakeupLib", "[enableLogcat] debug flag on, skip this method");
            return;
        }
        LoggerSettings.setLogcatEnabled(true);
        LoggerSettings.setLogcatPriority(lowestPriority);
    }

    /**
     * Disable debug message on logcat.
     */
    public static void disableLogcat() {
        if (DebugConfig.flags.logcat) {
            Log.info("MakeupLib", "[disableLogcat] debug flag on, skip this method");
            return;
        }
        LoggerSettings.setLogcatEnabled(false);
    }

    /**
     * Enable debug message on file.
     *
     * @param rootFolder The root folder for putting log file.
     * @param lowestPriority The lowest priority of Log.
     */
    public static void enableFileLogger(File rootFolder, int lowestPriority) {
        if (DebugConfig.flags.file) {
            Log.info("MakeupLib", "[enableFileLogger] debug flag on, skip this method");
            return;
        }
        LoggerSettings.setFileLoggerFolder(rootFolder);
        LoggerSettings.setFileLoggerPriority(lowestPriority);
    }

    /** Disable debug message on file. */
    public static void disabledFileLogger() {
        if (DebugConfig.flags.file) {
            Log.info("MakeupLib", "[disabledFileLogger] debug flag on, skip this method");
            return;
        }
        LoggerSettings.disableFileLogger();
    }

    /**
     * Release the SDK.
     *
     * @param releaseCallback The ReleaseCallback will be notified when MakeupCam SDK finished releasing resources.
     * @throws UnsupportedOperationException if this method not calling on the main thread.
     */
    @MainThread
    public static void release(@NonNull ReleaseCallback releaseCallback) {
        checkMainThread();
        Checks.checkNotNull(releaseCallback, "releaseCallback can't be null");

        // RELEASED also covers never initialized and a failed init, so the callback is run on the
        // main thread at once.
        if (state == MakeupLib.State.RELEASED) {
            Log.info("MakeupLib", "SDK already released.");
            AppContext.runOnMainThread(releaseCallback::onReleased);
            return;
        }

        if (state == MakeupLib.State.RELEASING) {
            Log.info("MakeupLib", "SDK is releasing.");
            notifyReleaseResult(releaseCallback);
            return;
        }

        Log.info("MakeupLib", "SDK start releasing.");
        state = MakeupLib.State.RELEASING;

        // releaseFuture must be replaced before notifyReleaseResult and before any later init,
        // which waits on it.
        SettableFuture<Object> engineReleaseFuture = SettableFuture.create();
        releaseFuture = engineReleaseFuture;

        // Releasing starts only after any pending initializing has finished.
        FutureUtils.addCallback(initFuture, new ReleaseTaskCallback(engineReleaseFuture), AsyncTask.THREAD_POOL_EXECUTOR);

        notifyReleaseResult(releaseCallback);
    }

    private static void notifyReleaseResult(ReleaseCallback releaseCallback) {
        FutureUtils.addCallback(releaseFuture, new ReleaseResultCallback(releaseCallback));
    }

    @SuppressLint("CheckResult")
    static void runReleasePipeline(SettableFuture<Object> engineReleaseFuture) {
        buildReleaseChain()
                .andThen(Completable.fromRunnable(CLFlurryAgentHelper::onStop)
                        .onErrorResumeNext(throwable -> {
                            Log.error("MakeupLib", "CLFlurryAgentHelper::onStop", throwable);
                            return Completable.complete();
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (state == MakeupLib.State.RELEASING) {
                        state = MakeupLib.State.RELEASED;
                    }
                    effectSettings = new ApplyEffectCtrl.SdkSettings();
                    configuration = Configuration.DEFAULT;
                    Log.info("MakeupLib", "SDK released.");
                    LoggerSettings.flush();
                    engineReleaseFuture.set("MakeupLib");
                }, throwable -> {
                    if (state == MakeupLib.State.RELEASING) {
                        state = MakeupLib.State.RELEASED;
                    }
                    effectSettings = new ApplyEffectCtrl.SdkSettings();
                    configuration = Configuration.DEFAULT;
                    Log.error("MakeupLib", "SDK release failed.", throwable);
                    LoggerSettings.flush();
                    engineReleaseFuture.setException(throwable);
                });
    }

    /**
     * A throw here skips the remaining calls in this method. The release chain logs it and
     * continues with the next step.
     */
    static void releaseEngines() {
        BeautifierEditCenter.getInstance().release();
        Stylist.getInstance().clearCurrent();
        Stylist.getInstance().clearAllCaches();
        Stylist.getInstance().setActive(false);
        Stylist.getInstance().releaseGlobalCaches();
        Stylist.getInstance().clearCaches();
        Stylist.getInstance().clearGlobalCacheFiles();
        EditorSession.getInstance().release();
    }

    static Completable buildReleaseChain() {
        // Each step that may throw is followed by onErrorResumeNext, so its failure is logged and
        // the later steps still run. The steps from the subscription dispose onward are not
        // wrapped this way, and a throw there fails the release.
        return Completable.fromRunnable(MakeupLib::releaseEngines)
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "MakeupLib::releasePhotoEditorSingleton", throwable);
                    return Completable.complete();
                })
                .andThen(Completable.fromRunnable(() -> LiveSettingCtrl.getInstance().clearTemplateSetting()))
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "LiveSettingCtrl.getInstance().clearTemplateSetting()", throwable);
                    return Completable.complete();
                })
                .andThen(Completable.fromRunnable(() -> {
                    // The model is released only while holding ApplyEffectCtrl.ENGINE_LOCK. The
                    // finally block unlocks it even if the release throws.
                    ApplyEffectCtrl.ENGINE_LOCK.lock();
                    try {
                        VenusModel.releaseInstance();
                    } finally {
                        ApplyEffectCtrl.ENGINE_LOCK.unlock();
                    }
                }))
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "VenusModel.releaseInstance()", throwable);
                    return Completable.complete();
                })
                .andThen(Completable.fromRunnable(skuFeatureSubscription::dispose))
                .andThen(Completable.fromRunnable(NetworkTaskManager.getInitTask()::cancel))
                .andThen(buildHandlerReleaseChain())
                .andThen(Completable.fromRunnable(productMapping::stop))
                .andThen(Completable.fromRunnable(System::gc))
                .subscribeOn(Schedulers.io());
    }

    private static Completable buildHandlerReleaseChain() {
        SkuHandler targetSkuHandler;
        LookHandler targetLookHandler;

        // The handlers are taken and nulled in one locked step. From then on getSkuHandler and
        // getLookHandler return null, and each handler is released only once.
        synchronized (handlerLock) {
            targetSkuHandler = skuHandler;
            targetLookHandler = lookHandler;
            skuHandler = null;
            lookHandler = null;
        }

        // Deferred so the cache size is read when the clean-up runs. A clean-up failure is logged
        // and the handler release goes on.
        Completable releaseHandlers = Completable.defer(() -> CacheCleaner.cleanUp(getCacheSizeInternal()))
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "cleanUp", throwable);
                    return Completable.complete();
                });

        // A handler is null when init failed before creating it, so its release step is skipped.
        if (targetSkuHandler != null) {
            releaseHandlers = releaseHandlers.andThen(Completable.fromRunnable(targetSkuHandler::release))
                    .onErrorResumeNext(throwable -> {
                        Log.error("MakeupLib", "skuHandler::release", throwable);
                        return Completable.complete();
                    });
        }

        if (targetLookHandler != null) {
            releaseHandlers = releaseHandlers.andThen(Completable.fromRunnable(targetLookHandler::release))
                    .onErrorResumeNext(throwable -> {
                        Log.error("MakeupLib", "lookHandler::release", throwable);
                        return Completable.complete();
                    });
        }

        return releaseHandlers.andThen(Completable.fromRunnable(ProductMappingUtility::reset))
                .onErrorResumeNext(throwable -> {
                    Log.error("MakeupLib", "ProductMappingUtility::clear", throwable);
                    return Completable.complete();
                });
    }

    /**
     * Return the MakeupLib SDK state.
     *
     * @return The MakeupLib SDK state.
     */
    public static MakeupLib.State getState() {
        return state;
    }

    static boolean isInitialized() {
        return state == MakeupLib.State.INITIALIZED;
    }

    /**
     * Throws UnsupportedOperationException off the main thread. checkWorkerThread below is its
     * opposite.
     */
    static void checkMainThread() {
        if (!AppContext.isMainThread()) throw new UnsupportedOperationException("You must call this method on the main thread.");
    }

    static void checkInitialized() {
        // Passes only in INITIALIZED. INITIALIZING and RELEASING are rejected as well.
        if (!isInitialized()) throw new IllegalStateException("Use SDK without initialized.");
    }

    static void checkWorkerThread() {
        if (AppContext.isMainThread()) throw new UnsupportedOperationException("You must call this method on the worker thread.");
    }

    /**
     * Return the advanced SDK API for managing SKU.
     *
     * @return Return the {@link SkuHandler} instance, or null if it has been released.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    @Nullable
    public static SkuHandler getSkuHandler() {
        checkInitialized();

        // The read is made under handlerLock, so the result is either the handler created by init
        // or null once the release chain has taken it.
        synchronized (handlerLock) {
            return skuHandler;
        }
    }

    /**
     * Return the advanced SDK API for managing Look.
     *
     * @return Return the {@link LookHandler} instance, or null if it has been released.
     * @throws IllegalStateException if the SDK is not initialized.
     */
    @Nullable
    public static LookHandler getLookHandler() {
        checkInitialized();

        synchronized (handlerLock) {
            return lookHandler;
        }
    }

    /**
     * Set preview mode to all SKU type (Try-On).
     *
     * @param previewModeCallback The callback will be notified after the SKU and look data are cleared.
     */
    public static void setPreviewMode(boolean isEnable, @NonNull PreviewModeCallback previewModeCallback) {
        Log.info("MakeupLib", "setPreviewMode start. isEnable=" + isEnable);
        Checks.checkNotNull(previewModeCallback, "previewModeCallback can't be null");

        // When the requested mode is already set, nothing is cleared and the callback is still run
        // on the main thread.
        if (isPreviewMode() == isEnable) {
            AppContext.runOnMainThread(previewModeCallback::onFinish);
            return;
        }

        SkuHandler targetSkuHandler;
        LookHandler targetLookHandler;
        synchronized (handlerLock) {
            targetSkuHandler = skuHandler;
            targetLookHandler = lookHandler;
        }
        if (targetSkuHandler == null || targetLookHandler == null) {
            throw new IllegalStateException("Use SDK without initialized.");
        }

        // SKU data is cleared first, then look data. The preview flag changes only after both are
        // cleared, and the callback runs last.
        targetSkuHandler.clearAll(() -> {
            Log.info("MakeupLib", "clear sku finish");
            targetLookHandler.clearAll(() -> {
                Log.info("MakeupLib", "clear look finish");
                InitNetworkTask.setPreviewMode(isEnable);
                Log.info("MakeupLib", "setPreviewMode end. isEnable=" + isEnable);
                previewModeCallback.onFinish();
            });
        });
    }

    /**
     * Check whether the preview mode is set to SDK by calling function or not.
     * @return <code>true</code> means the preview mode is set to SDK, otherwise, returned <code>false</code>.
     */
    public static boolean isPreviewMode() {
        return SdkPreferences.getInstance().isPreviewMode();
    }

    /** Set or clear the product mapping mode. */
    public static void setMappingMode(boolean isMapping) { ProductMappingUtility.setEnabled(isMapping); }

    /** Return the product mapping mode. */
    public static boolean isMappingMode() { return ProductMappingUtility.isEnabled(); }

    /**
     * Update mapping data stored on server and set it into SDK.
     */
    @MainThread
    public static void updateMappingFromServer(EnableMappingModeCallback mappingModeCallback) {
        checkInitialized();
        checkMainThread();
        ProductMappingUtility.updateProductMapping(mappingModeCallback);
    }

    /**
     * Get the result of the initializing network task.
     *
     * @return the result pair, or null if there is none.
     */
    @Nullable
    public static Pair<String, String> getInitResult() {
        // The response is reduced to its status string. The result is null when there is no init
        // result.
        final Pair<String, InitResponse> pair = InitNetworkTask.getInitResult();

        return (pair != null) ?
                Pair.create(pair.first, String.valueOf(pair.second.getStatus())) : null;
    }

    static boolean isEyeShadowV1() {
        // Reads the current configuration, which is DEFAULT before a successful init and after a
        // release.
        return configuration.eyeShadowFormat == Configuration.EyeShadowFormat.V1;
    }
}
