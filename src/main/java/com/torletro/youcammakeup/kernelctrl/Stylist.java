/*
 * Turns a MakeupState into calls on the BeautifierEditCenter engine, one Feature object per kind
 * of effect. apply and applyWithoutReset copy the fixed feature list (blur first, then the eight
 * entries of initialFeatures), append brightness and exposure when the pipeline options ask for
 * them, and queue one ConfigureStyleTask on a single-thread executor; the caller gets a TaskFuture
 * at once. Each feature's configure reads its setting from the request and either pushes colours,
 * masks and corner points to the engine or calls disable. Mask-heavy features keep the engine's
 * results, which are file paths, in per-feature NullKeyMaps keyed by pattern, so a repeated
 * pattern takes the engine's FromCache path. clearCaches deletes those files, while clearAllCaches
 * and clearCurrent only forget the entries.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.jniproxy.FaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.FacePoint;
import com.torletro.youcammakeup.jniproxy.FaceTattooColor;
import com.torletro.youcammakeup.jniproxy.IntVector;
import com.torletro.youcammakeup.jniproxy.MaskCornerPoints;
import com.torletro.youcammakeup.jniproxy.RgbColor;
import com.torletro.youcammakeup.jniproxy.RgbColorVector;
import com.torletro.youcammakeup.jniproxy.TrianglePoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.VN_LipStick_Type;
import com.torletro.youcammakeup.kernelctrl.cache.CacheManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSession;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.tracing.TraceLog;
import com.torletro.youcammakeup.utility.BitmapUtils;
import com.torletro.youcammakeup.utility.RangeMapper;
import com.google.common.base.Joiner;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.cache.BitmapMemoryCache;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.ImageUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.template.MustacheTemplate;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drives BeautifierEditCenter to apply virtual makeup. <br/>
 * Features are configured on background executors from a request.
 */
public final class Stylist implements CacheManager.OnCacheClearListener {

    /**
     * Immutable pairing of the makeup state that every feature reads and the task info handed to
     * the task runner. It can only be built through Builder, which runs both values through
     * Checks.checkNotNull before storing them.
     */
    public static final class BeautifierRequest {
        /**
         * The state that each Feature.configure reads. It is private, but the nested feature
         * classes read it directly as request.editCenter.
         */
        private final MakeupState editCenter;
        /**
         * Package-private so that code elsewhere in the package, such as the task that runs a
         * request, can read it without an accessor.
         */
        final BeautifierTaskInfo taskInfo;

        private BeautifierRequest(Builder builder) {
            editCenter = builder.editCenter;
            taskInfo = builder.taskInfo;
        }

        public static final class Builder {
            private final MakeupState editCenter;
            private final BeautifierTaskInfo taskInfo;

            public Builder(MakeupState editCenter, BeautifierTaskInfo taskInfo) {
                this.editCenter = Checks.checkNotNull(editCenter);
                this.taskInfo = Checks.checkNotNull(taskInfo);
            }

            public BeautifierRequest build() {
                return new BeautifierRequest(this);
            }
        }
    }

    /**
     * What runFeatures returns. Both futures are created unset and passed to the
     * ConfigureStyleTask. Callers must wait on them and cannot expect a value as soon as apply
     * returns.
     */
    public static final class TaskFuture {
        public final ListenableFuture<BeautifierTaskInfo> taskInfoFuture;
        public final ListenableFuture<Observable<Integer>> observableFuture;

        TaskFuture(ListenableFuture<BeautifierTaskInfo> taskInfoFuture, ListenableFuture<Observable<Integer>> observableFuture) {
            this.taskInfoFuture = taskInfoFuture;
            this.observableFuture = observableFuture;
        }
    }

    // Helper Class (Using the initialization-on-demand holder idiom)
    private static class InstanceHolder {
        /**
         * This is built on the first getInstance call, so the constructor's folder creation runs
         * then. Stylist's own static fields, such as the executors and folder paths, are set
         * earlier, when Stylist itself is initialised.
         */
        private static final Stylist instance = new Stylist();
    }

    /**
     * Unchecked, so it can leave Feature.configure without a throws clause. Features throw it when
     * a setting is present but inconsistent, as opposed to absent, which leads to disable instead.
     */
    public static final class StylistException extends RuntimeException {
        StylistException(String s) {
            super(s);
        }

        StylistException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

    /**
     * configure must either apply the request's setting or switch the effect off. disable must
     * return the engine to the effect-off state for that feature alone.
     */
    public interface Feature {

        void disable();

        void configure(BeautifierRequest request);

        Feature NO_OP = new NoOpFeature();
    }

    /**
     * configure ignores the request, but disable is inherited from BaseFeature and throws. The
     * NoOp*Feature subclasses built on it must therefore never be asked to disable.
     */
    private static class EmptyFeature extends BaseFeature {
        @Override
        public void configure(BeautifierRequest request) {
        }
    }

    /**
     * Default base for every feature: configure does nothing and disable throws StylistException.
     * A subclass that forgets to override disable fails loudly the first time its setting is
     * missing, instead of silently leaving an effect on.
     */
    private static class BaseFeature implements Feature {

        @Override
        public void disable() {
            throw new StylistException("Didn't implement disable function!!!");
        }

        @Override
        public void configure(BeautifierRequest request) {
        }
    }

    /**
     * Adds nothing to BaseFeature. It only groups the features that load mask bitmaps or pattern
     * data.
     */
    private static class MaskFeature extends BaseFeature {
    }

    /**
     * Adds nothing to BaseFeature. It groups the features driven by a nullable Boolean setting.
     */
    private static class BooleanSettingFeature extends BaseFeature {
    }

    private abstract static class IntSettingFeature extends BaseFeature {

        /**
         * Final so that every integer feature shares the same threshold rule. A value at or below
         * minValue is skipped without calling disable, so the engine keeps whatever the previous
         * request set. With the default minValue of -1, a value of 0 is applied and -1 is skipped.
         */
        @Override
        public final void configure(BeautifierRequest request) {
            int value = readValue(request.editCenter);
            if (value <= minValue()) {
                return;
            }
            applyValue(value);
        }

        /**
         * Reads the config value from the edit center.
         */
        protected abstract int readValue(MakeupState editCenter);

        /**
         * Applies the config value to the beautifier engine.
         */
        protected abstract void applyValue(int value);

        /**
         * Values below or equal this number will be ignored.
         */
        int minValue() {
            // -1 lets 0 and every positive value through. Features that accept negative values
            // override this.
            return -1;
        }
    }

    private static class GrayscaleMaskFeature extends MaskFeature {

        /**
         * Static, so all GrayscaleMaskFeature subclasses share one cache keyed by file path. Only
         * successful loads with a non-null path are stored.
         */
        private static final BitmapMemoryCache<String> grayscaleCache = new BitmapMemoryCache<>(2048, "GrayscaleMaskFeature");

        /**
         * Loads the file at the given path as a grayscale mask, cached by path.
         *
         * @param path the path of the mask file
         * @return mask with alpha value denoting the intensity of a pixel
         */
        static Bitmap loadGrayscaleMask(String path) {
            Bitmap cache = grayscaleCache.getBitmap(path);
            if (cache != null) {
                return cache;
            }

            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // ALPHA_8 is only a preference to BitmapFactory, and the decoder may hand back another
            // config. toAlpha8 below handles that case.
            bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
            // Mutable is required because toAlpha8 rewrites pixels in place with setPixel, which
            // needs a mutable bitmap.
            bitmapOptions.inMutable = true;
            Bitmap bitmap = BitmapUtils.getBitmap(AppContext.getContext(), path, bitmapOptions);
            if (bitmap != null) {
                bitmap = toAlpha8(bitmap);
            }
            // A null path cannot serve as a cache key, and a null bitmap is not stored, so
            // failures are never remembered.
            if (path != null) {
                if (bitmap != null) {
                    grayscaleCache.put(path, bitmap);
                }
            }
            return bitmap;
        }

        /**
         * Returns the same object in both branches. An ALPHA_8 bitmap is passed through untouched.
         * Otherwise the bitmap keeps its config, but each pixel's red channel is copied into
         * alpha, red, green and blue, so alpha carries the intensity. For example, ARGB(255, 120,
         * 30, 10) becomes ARGB(120, 120, 120, 120).
         */
        static Bitmap toAlpha8(Bitmap bitmap) {
            if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
                return bitmap;
            } else {
                // copy the red channel into every channel, including alpha
                for (int x = 0; x < bitmap.getWidth(); ++x) {
                    // Visits every pixel with one getPixel and one setPixel call, so the cost
                    // grows with width times height. For a 1000×1000 mask that is a million calls
                    // of each.
                    for (int y = 0; y < bitmap.getHeight(); ++y) {
                        int color = bitmap.getPixel(x, y);
                        int red = Color.red(color);
                        color = Color.argb(red, red, red, red);
                        bitmap.setPixel(x, y, color);
                    }
                }
                return bitmap;
            }
        }
    }

    /**
     * One instance per effect, created with the singleton. The non-static ones read Stylist's
     * caches and its active flag. apply runs only blur, the entries of initialFeatures, and
     * brightness or exposure when enabled; the other fields are public so callers can use them
     * directly.
     */
    public final Feature eyeShadowFeature = new EyeShadowFeature();
    public final Feature faceArtFeature = new FaceArtFeature();
    public final Feature saturationFeature = new SaturationFeature();
    public final Feature contrastFeature = new ContrastFeature();
    public final Feature exposureFeature = new ExposureFeature();
    public final Feature whitenFeature = new WhitenFeature();
    public final Feature brightnessFeature = new BrightnessFeature();
    public final Feature slimFeature = new SlimFeature();
    public final Feature blurFeature = new BlurFeature();
    public final Feature smoothFeature = new SmoothFeature();
    public final Feature toneFeature = new ToneFeature();
    public final Feature sharpenFeature = new SharpenFeature();

    public final Feature maskColorFeature = new MaskColorFeature();

    public final Feature modelFeature = new ModelFeature();
    public final Feature faceContourFeature = new FaceContourFeature();
    public final Feature foundationFeature = new FoundationFeature();
    public final Feature eyeLashFeature = new EyeLashFeature();

    public final Feature eyebrowFeature = new EyebrowFeature();
    public final Feature noOpBrowFeature = new NoOpBrowFeature();
    public final Feature hairDyeFeature = new HairDyeFeature();
    public final Feature faceWidgetFeature = new FaceWidgetFeature();
    public final Feature eyeLinerFeature = new EyeLinerFeature();
    public final Feature eyeShadowSideFeature = new EyeShadowSideFeature();
    public final Feature lipstickFeature = new LipstickFeature();
    public final Feature noOpContourFeature = new NoOpContourFeature();
    public final Feature noOpBlushFeature = new NoOpBlushFeature();
    public final Feature noOpTeethFeature = new NoOpTeethFeature();
    public final Feature noOpEyeFeature = new NoOpEyeFeature();
    public final Feature noOpHairFeature = new NoOpHairFeature();
    /**
     * The features apply runs after blur, in this order. This is the order in which they are
     * handed to the style task.
     */
    private final List<Feature> initialFeatures = ImmutableList.of(
            eyeShadowFeature,
            eyeShadowSideFeature,
            eyeLinerFeature,
            lipstickFeature,
            eyeLashFeature,
            foundationFeature,
            maskColorFeature,
            eyebrowFeature
    );

    private final List<Feature> hairDyeFeatures = ImmutableList.of(
            hairDyeFeature
    );

    /**
     * Field initialisers run in textual order, so this must stay below blurFeature and
     * initialFeatures. Moved above them, it would pass nulls to ImmutableList, which rejects null
     * elements.
     */
    private final List<Feature> allFeatures = buildFeatureList();

    private int defaultIrisRadius = 50;

    /**
     * All engine cache files live under this folder in the app data directory. The constructor and
     * clearGlobalCacheFiles recreate the reserved and temp subfolders inside it.
     */
    private static final String wigOffsetDataFolder = AppContext.getDataDirectory() + "/mcsdk/wig_offset_data";

    private static final String reservedFolder = wigOffsetDataFolder + "/reserved";

    /**
     * Public so other code can place temporary files where clearGlobalCacheFiles will remove them
     * along with the rest of the folder.
     */
    public static final String tempFolder = wigOffsetDataFolder + "/temp";

    /**
     * One thread, so whole requests are configured one at a time, in the order apply or
     * applyWithoutReset queued them.
     */
    private static final Executor singleThreadExecutor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.create("CONFIGURE_STYLE_EXECUTOR"));

    /**
     * Sized to the core count minus one, with a floor of one thread. On 8 cores it has 7 threads;
     * on a single core, max(1, 0) gives 1.
     */
    private static final Executor featureExecutor = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors() - 1), NamedThreadFactory.create("CONFIGURE_FEATURE_EXECUTOR"));

    /**
     * An RxJava view of featureExecutor. It is package-private so feature work elsewhere in the
     * package runs on the same bounded pool.
     */
    static final Scheduler featureScheduler = Schedulers.from(featureExecutor);

    /**
     * Keyed by the comma-joined list of pattern ids built in EyeShadowFeature. Each value is the
     * engine's vector of file paths, which deleteCacheFiles removes from disk.
     */
    private final Map<String, FaceModelCacheVector> eyeShadowCache = new NullKeyMap<>();

    private final Map<String, FaceModelCacheVector> eyeShadowSideCache = new NullKeyMap<>();

    /**
     * Keyed by the eye liner pattern id and filled only after a call that the engine reports as
     * error-free.
     */
    private final Map<String, FaceModelCacheVector> eyeLinerCache = new NullKeyMap<>();

    private final Map<String, FaceModelCacheVector> hairDyeCache = new NullKeyMap<>();

    private final Map<String, FaceModelCacheVector> faceArtCache = new NullKeyMap<>();

    /**
     * Keyed by the eye lash pattern id. Each value holds the two file paths returned by
     * applyEyeLash, which are passed back to applyEyeLashFromCache.
     */
    private final Map<String, Pair<String, String>> eyeLashCache = new NullKeyMap<>();

    /**
     * Keyed by the eyebrow pattern id. It is filled only when applyEyebrow returns a non-null
     * vector.
     */
    private final Map<String, FaceModelCacheVector> eyebrowCache = new NullKeyMap<>();

    /**
     * Keyed by the eye contact pattern id. Each value holds a path and a list of paths returned by
     * applyEyeContact.
     */
    private final Map<String, Pair<String, List<String>>> maskColorCache = new NullKeyMap<>();

    private boolean eyeShadowEnabled = true;

    private final Map<String, FaceModelCacheVector> faceWidgetCache = new NullKeyMap<>();

    private boolean eyeLinerEnabled = true;

    private final Map<String, FaceModelCacheVector> teethCache = new NullKeyMap<>();

    private boolean teethEnabled = true;

    private final Map<String, FaceModelCacheVector> contourCache = new NullKeyMap<>();

    private boolean faceWidgetEnabled = true;

    private final Map<String, FaceModelCacheVector> browCache = new NullKeyMap<>();

    private boolean contourEnabled = true;

    private final Map<String, FaceModelCacheVector> lipCache = new NullKeyMap<>();
    private Map<String, FaceModelCacheVector> globalMaskCache;
    private Map<String, Pair<String, String>> globalPairCache;

    private boolean lipEnabled = true;

    /**
     * Holds mask keys of the form guid_index rather than template guids. configFaceArt clears and
     * refills it, and configFaceArtMasks clears it again when a mask fails to load.
     */
    private final List<String> faceArtGuids = new ArrayList<>();
    /**
     * Passed to applyFaceArt. configFaceArtMasks reads it to decide whether a mask still needs
     * decoding. Within this class it is only cleared, or refilled from faceArtGlobalCacheMap in
     * resetBeautyMode.
     */
    private final Map<String, String> faceArtCacheMap = new NullKeyMap<>();
    /**
     * The source that resetBeautyMode copies into faceArtCacheMap. clearGlobalCacheFiles empties
     * it after deleting the folder.
     */
    private final Map<String, String> faceArtGlobalCacheMap = new NullKeyMap<>();

    private final List<String> faceWidgetGuids = new ArrayList<>();
    /**
     * The face widget counterpart of faceArtCacheMap. configFaceWidget reads it, and
     * resetBeautyMode refills it from faceWidgetGlobalCacheMap.
     */
    private final Map<String, String> faceWidgetCacheMap = new NullKeyMap<>();
    private final Map<String, String> faceWidgetGlobalCacheMap = new NullKeyMap<>();

    private final Map<String, Object> eyeShadowSettings = new LinkedHashMap<>();
    private final Map<String, Object> eyeLinerSettings = new LinkedHashMap<>();
    private final Map<String, Object> lipstickSettings = new LinkedHashMap<>();
    private final Map<String, Object> blushSettings = new LinkedHashMap<>();
    private final Map<String, Object> browSettings = new LinkedHashMap<>();
    private final Map<String, Object> hairSettings = new LinkedHashMap<>();

    /**
     * Volatile because callers set it while feature threads read it, in SmoothFeature,
     * configFaceArt and LipstickFeature. A change is picked up by the next request's configure
     * calls.
     */
    private volatile boolean active;
    /**
     * Volatile for the same reason. Callers write it and MaskColorFeature reads it on a feature
     * thread. The constructor starts it at 0.
     */
    private volatile int detectedIrisRadius;

    private boolean initialized = true;

    private FaceModelCacheVector lastBeautifierCache = null;
    private Pair<String, String> lastLipPair;

    static final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    static {
        // Runs once when the class is initialised, so every reader of this shared options object
        // sees ARGB_8888 as the preferred config.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Resets the detected iris radius and makes sure both cache subfolders exist. mkdirs returns
     * false both when a folder already exists and when it cannot be made, and the result is not
     * checked, so folders left from earlier runs are fine. Each step is timed in its own trace
     * section.
     */
    private Stylist() {
        TraceLog.Trace perf = TraceLog.getTrace(CAT, " - construct Stylist");
        {
            TraceLog.Trace perfSection = TraceLog.getTrace(CAT, " - setDetectedIrisRadius");
            {
                setDetectedIrisRadius(0);
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - new File(WIG_OFFSET_DATA_RESERVED_FOLDER).mkdirs");
            {
                (new File(reservedFolder)).mkdirs();
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - new File(WIG_OFFSET_DATA_TEMP_FOLDER).mkdirs");
            {
                (new File(tempFolder)).mkdirs();
            }
            perfSection.close();
        }
        perf.close();
    }

    /**
     * Treats each non-null entry of the vector as a file path and deletes it. A null vector is
     * ignored. The map entry that held the vector is left alone, so callers clear their maps
     * afterwards.
     */
    private static void deleteCacheFiles(FaceModelCacheVector vector) {
        if (vector != null) {
            FaceModelCacheVector cache = vector;
            for (int i = 0; i < cache.size(); ++i) {
                if (cache.get(i) != null) {
                    FileUtils.delete(new File(cache.get(i)));
                }
            }
        }
    }

    /**
     * Deletes the file behind each non-null half of the pair. A null pair, or a null half, is
     * skipped.
     */
    private static void deletePairFiles(Pair<String, String> pair) {
        if (pair != null) {
            if (pair.first != null) {
                FileUtils.delete(new File(pair.first));
            }
            if (pair.second != null) {
                FileUtils.delete(new File(pair.second));
            }
        }
    }

    /**
     * Deletes the single path and then every path in the list. A null pair or a null list is
     * skipped, but the list itself must not contain null paths, since each one is wrapped in a
     * File.
     */
    private static void deleteListPairFiles(Pair<String, List<String>> pair) {
        if (pair != null) {
            if (pair.first != null) {
                FileUtils.delete(new File(pair.first));
            }
            if (pair.second != null) {
                for (String path : pair.second) {
                    FileUtils.delete(new File(path));
                }
            }
        }
    }

    /**
     * Map backed by a ConcurrentHashMap that ignores null keys instead of throwing.
     */
    private static final class NullKeyMap<K, V> extends ForwardingMap<K, V> {
        /**
         * A concurrent map, because features on featureExecutor may read and write different
         * caches at the same time as clearCaches runs on another thread.
         */
        final Map<K, V> delegateMap = new ConcurrentHashMap<>();

        @Override
        protected Map<K, V> delegate() {
            return delegateMap;
        }

        @Override
        public V get(Object key) {
            return key == null ? null : super.get(key);
        }

        @Override
        public V put(K key, V value) {
            return key == null ? value : super.put(key, value);
        }
    }

    private static final String CAT = "Stylist";

    public static Stylist getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The early return only skips a redundant volatile write. Nothing else reacts to the change
     * until the next configure call reads the flag.
     */
    public void setActive(boolean status) {
        if (active == status) {
            return;
        }
        active = status;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Builds a new vector from the first min(vector.size(), size) entries, dropping nulls, so the
     * result can be shorter than size. For example, [a, null, c] with size 2 looks at indexes 0
     * and 1 and yields [a]. A null vector gives null. The engine's FromCache calls receive this
     * new vector rather than the cached one.
     */
    private static FaceModelCacheVector copyCache(FaceModelCacheVector vector, long size) {
        FaceModelCacheVector resuleCache = null;
        if (vector != null) {
            resuleCache = new FaceModelCacheVector();
            for (int i = 0; i < Math.min(vector.size(), size); ++i) {
                if (vector.get(i) != null) {
                    resuleCache.add(vector.get(i));
                }
            }
        }
        return resuleCache;
    }

    private static FaceModelCacheVector copyCache(FaceModelCacheVector vector) {
        // Copies every entry. Unlike the two-argument form, it needs a non-null vector, because
        // vector.size() is evaluated first.
        return copyCache(vector, vector.size());
    }

    private static Pair<String, String> copyPair(Pair<String, String> pair) {
        // Builds a new Pair that holds the same two strings. A null pair gives null.
        return pair != null ? Pair.create(pair.first, pair.second) : null;
    }

    private static Pair<String, List<String>> copyListPair(Pair<String, List<String>> pair) {
        // Builds a new Pair, but the list in second is the same instance as in the cached pair, so
        // any change made through copy.second also changes the cached entry.
        return pair != null ? Pair.create(pair.first, pair.second) : null;
    }


    /**
     * Forgets the face-art cache entries and the remembered beautifier and lip results without
     * deleting any files. Contrast with clearCaches, which removes the files too.
     */
    public void clearCurrent() {
        faceArtCache.clear();
        lastBeautifierCache = null;
        lastLipPair = null;
    }

    /**
     * Forgets every per-feature cache entry without deleting the files on disk. It then rebuilds
     * the face-art and face-widget guid lists and cache maps from their global maps, so entries
     * known globally still count as cached.
     */
    public void clearAllCaches() {
        eyeShadowCache.clear();
        eyeShadowSideCache.clear();
        eyeLinerCache.clear();
        faceArtCache.clear();
        hairDyeCache.clear();
        eyeLashCache.clear();
        eyebrowCache.clear();
        maskColorCache.clear();
        faceWidgetCache.clear();
        teethCache.clear();
        contourCache.clear();
        browCache.clear();
        lipCache.clear();
        resetBeautyMode(BeautyMode.FACE_ART);
        resetBeautyMode(BeautyMode.MUSTACHE);
    }

    /**
     * Deletes the files named in both global caches and drops the maps. When both are already
     * null, it does nothing.
     */
    public void releaseGlobalCaches() {
        if (globalMaskCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : globalMaskCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            globalMaskCache = null;
        }
        if (globalPairCache != null) {
            for (Map.Entry<String, Pair<String, String>> entry : globalPairCache.entrySet()) {
                deletePairFiles(entry.getValue());
            }
            globalPairCache = null;
        }
    }

    /**
     * reset faceArt/faceWidget guids and faceArtCacheMap/faceWidgetCacheMap from their global caches for faceart/mustache.
     */
    private void resetBeautyMode(BeautyMode mode) {
        switch (mode) {
            case FACE_ART:
                faceArtGuids.clear();
                faceArtCacheMap.clear();
                faceArtCacheMap.putAll(faceArtGlobalCacheMap);
                break;
            case MUSTACHE:
                faceWidgetGuids.clear();
                faceWidgetCacheMap.clear();
                faceWidgetCacheMap.putAll(faceWidgetGlobalCacheMap);
                break;
            default:
                break;
        }
    }

    /**
     * For each per-feature cache, deletes the files behind every entry and then empties the map.
     * The face-art and face-widget guid lists, their cache maps and the global maps are not
     * touched here.
     */
    public void clearCaches() {
        if (eyeShadowCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : eyeShadowCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            eyeShadowCache.clear();
        }
        if (eyeShadowSideCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : eyeShadowSideCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            eyeShadowSideCache.clear();
        }
        if (eyeLinerCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : eyeLinerCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            eyeLinerCache.clear();
        }
        if (faceArtCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : faceArtCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            faceArtCache.clear();
        }
        if (hairDyeCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : hairDyeCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            hairDyeCache.clear();
        }
        if (eyeLashCache != null) {
            for (Map.Entry<String, Pair<String, String>> entry : eyeLashCache.entrySet()) {
                deletePairFiles(entry.getValue());
            }
            eyeLashCache.clear();
        }
        if (eyebrowCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : eyebrowCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            eyebrowCache.clear();
        }
        if (maskColorCache != null) {
            for (Map.Entry<String, Pair<String, List<String>>> entry : maskColorCache.entrySet()) {
                deleteListPairFiles(entry.getValue());
            }
            maskColorCache.clear();
        }
        if (faceWidgetCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : faceWidgetCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            faceWidgetCache.clear();
        }
        if (teethCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : teethCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            teethCache.clear();
        }
        if (contourCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : contourCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            contourCache.clear();
        }
        if (browCache != null) {
            for (Map.Entry<String, FaceModelCacheVector> entry : browCache.entrySet()) {
                deleteCacheFiles(entry.getValue());
            }
            browCache.clear();
        }
    }

    /**
     * Deletes the whole wig offset data folder and recreates the reserved and temp subfolders, so
     * later writes into them still find a directory. It then empties both global cache maps, so
     * resetBeautyMode cannot restore keys whose files are gone.
     */
    public void clearGlobalCacheFiles() {
        TraceLog.Trace perf = TraceLog.getTrace(CAT, " - clearGlobalCacheFiles");
        {
            TraceLog.Trace perfSection = TraceLog.getTrace(CAT, " - FileUtils.deleteRecursive");
            {
                FileUtils.delete(new File(wigOffsetDataFolder));
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - new File(WIG_OFFSET_DATA_RESERVED_FOLDER).mkdirs");
            {
                (new File(reservedFolder)).mkdirs();
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - new File(WIG_OFFSET_DATA_TEMP_FOLDER).mkdirs");
            {
                (new File(tempFolder)).mkdirs();
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - faceArtGlobalCacheMap.clear");
            {
                faceArtGlobalCacheMap.clear();
            }
            perfSection.close();
            perfSection = TraceLog.getTrace(CAT, " - faceWidgetGlobalCacheMap.clear");
            {
                faceWidgetGlobalCacheMap.clear();
            }
            perfSection.close();
        }
        perf.close();
    }

    /**
     * Walks the guids in order and looks each up as a pattern. Masks of patterns whose normal type
     * is not YES are collected into parallel lists of keys, bitmaps, anchor points and default
     * tattoo colours, along with one placeholder flag per pattern. A guid with no pattern ends the
     * loop, and whatever was collected so far is still applied. A mask that fails to load returns
     * false before the engine is called.
     */
    private boolean configFaceArt(List<String> guids) {
        Map<String, String> faceArtCacheMap = this.faceArtCacheMap;
        List<String> faceArtGuids = this.faceArtGuids;
        List<String> maskKeys = new ArrayList<>();
        List<Bitmap> masks = new ArrayList<>();
        List<Point> maskTypes = new ArrayList<>();
        List<FaceTattooColor> faceTattooColors = new ArrayList<>();
        List<Boolean> isShowFaceAsPlaceHolders = new ArrayList<>();
        List<String> normalKeys = new ArrayList<>();
        List<Bitmap> normalMasks = new ArrayList<>();
        List<Point> normalMaskTypes = new ArrayList<>();
        List<FaceTattooColor> normalFaceTattooColors = new ArrayList<>();
        faceArtGuids.clear();
        for (String guid : guids) {
            YMKPrimitiveData.Pattern face = TemplateUtils.getPattern(guid);
            if (face == null) {
                break;
            }
            switch (face.getNormalType()) {
                case YES:
                    if (!configFaceArtMasks(guid, normalKeys, faceArtGuids, faceArtCacheMap, normalMasks, normalMaskTypes, normalFaceTattooColors)) {
                        return false;
                    }
                    break;
                default:
                    // This adds one flag per pattern, not per mask. Two patterns with 3 and 2
                    // masks give 5 bitmaps but 2 flags.
                    isShowFaceAsPlaceHolders.add(face.getTextureSupportedMode().isSupported());
                    if (!configFaceArtMasks(guid, maskKeys, faceArtGuids, faceArtCacheMap, masks, maskTypes, faceTattooColors)) {
                        return false;
                    }
                    break;
            }
        }
        // The active flag is set first, so the following applyFaceArt call runs with the current
        // state.
        BeautifierEditCenter.getInstance().setFaceArtActive(active);
        BeautifierEditCenter.getInstance().applyFaceArt(faceArtCacheMap, maskKeys, masks, maskTypes, faceTattooColors, isShowFaceAsPlaceHolders);
        return true;
    }

    /**
     * Appends one entry per mask of the pattern to every output collection, keyed by maskKey. A
     * mask is decoded from its file only when faceArtCacheMap has no entry for its key. On a
     * failed decode, every bitmap already in masks is recycled, including those from earlier
     * patterns, and masks and faceArtGuids are emptied, while maskKeys and maskTypes keep their
     * entries. Then false is returned.
     */
    private static boolean configFaceArtMasks(String faceGuid,
                                              Collection<String> maskKeys, Collection<String> faceArtGuids,
                                              Map<String, String> faceArtCacheMap, Collection<Bitmap> masks,
                                              Collection<Point> maskTypes, Collection<FaceTattooColor> faceTattooColors) {
        List<Mask> faceMasks = TemplateUtils.getMasks(faceGuid);
        for (int i = 0; i < faceMasks.size(); i++) {
            final Mask mask = faceMasks.get(i);
            String maskKey = maskKey(mask);
            maskKeys.add(maskKey);
            faceArtGuids.add(maskKey);
            Bitmap faceMask;
            if (faceArtCacheMap.get(maskKey) == null) {
                faceMask = BitmapUtils.getBitmap(AppContext.getContext(), mask.getMaskPath());
                if (faceMask == null) {
                    for (Bitmap bitmap : masks) {
                        ImageUtils.recycle(bitmap);
                    }
                    masks.clear();
                    faceArtGuids.clear();
                    Log.e(CAT, "[configFaceArt] BitmapUtils.getBitmap failed. GUID: " + maskKey);
                    return false;
                }
            } else {
                // already cached, a placeholder bitmap is enough
                faceMask = Bitmaps.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            }
            masks.add(faceMask);
            maskTypes.add(mask.getAnchorPoint());
            // Face-art masks always get a default FaceTattooColor. Unlike face widgets, no skin
            // tone is set.
            faceTattooColors.add(new FaceTattooColor());
        }
        return true;
    }

    /**
     * Joins the mask guid and index with an underscore, so guid "abc" with index 2 gives "abc_2".
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static String maskKey(Mask mask) {
        return String.format(Locale.US, "%s_%d", mask.getGuid(), mask.getIndex());
    }

    /**
     * Follows the same steps as configFaceArt for each mustache template. Every template adds one
     * placeholder flag, cached masks get a 1×1 ARGB_8888 placeholder, and each mask's tattoo
     * colour gets skin-tone intensities plus the iris radius when the makeup colour supplies
     * exactly eight intensities. A missing template ends the loop, and a failed mask load returns
     * false before the engine is called.
     */
    private boolean configFaceWidget(List<String> mstGuids, YMKPrimitiveData.MakeupColor mstMakeupItem, int irisRadius) {
        Map<String, String> mstCacheMap = faceWidgetCacheMap;
        List<String> mstGuids2 = faceWidgetGuids;
        List<String> maskNames = new ArrayList<>();
        List<Bitmap> MstMasks = new ArrayList<>();
        List<Point> maskTypes = new ArrayList<>();
        List<FaceTattooColor> faceTattooColors = new ArrayList<>();
        List<Boolean> isShowMstAsPlaceHolders = new ArrayList<>();
        mstGuids2.clear();
        for (String mstGuid : mstGuids) {
            List<Mask> currentMstMasks;
            MustacheTemplate mst = TemplateUtils.getMustache(mstGuid);
            // Stops at the first guid with no template. The templates gathered before it are still
            // applied below.
            if (mst == null) {
                break;
            }
            isShowMstAsPlaceHolders.add(YMKPrimitiveData.TextureSupportedMode.fromValue(mst.getTextureSupportedValue()).isSupported());
            currentMstMasks = TemplateUtils.getMasks(mstGuid);
            for (int i = 0; i < currentMstMasks.size(); i++) {
                final Mask mask = currentMstMasks.get(i);
                String maskKey = maskKey(mask);
                maskNames.add(maskKey);
                mstGuids2.add(maskKey);
                Bitmap mstMask;
                if (mstCacheMap.get(maskKey) == null) {
                    mstMask = BitmapUtils.getBitmap(AppContext.getContext(), mask.getMaskPath());
                    // Recycles and drops only the bitmaps collected so far and the mask keys in
                    // faceWidgetGuids. maskNames and maskTypes keep their entries.
                    if (mstMask == null) {
                        for (Bitmap bitmap : MstMasks) {
                            ImageUtils.recycle(bitmap);
                        }
                        MstMasks.clear();
                        mstGuids2.clear();
                        Log.e(CAT, "[configFaceWidget] BitmapUtils.getBitmap failed. GUID: " + maskKey);
                        return false;
                    }
                } else {
                    mstMask = Bitmaps.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                MstMasks.add(mstMask);
                maskTypes.add(mask.getAnchorPoint());
                FaceTattooColor faceTattooColor = new FaceTattooColor();
                // Skin tone is enabled only for an array of exactly eight values. A null colour, a
                // null array or any other length, such as 7, leaves the default FaceTattooColor.
                int[] intensity = mstMakeupItem == null ? null : mstMakeupItem.getSkinToneIntensities();
                if (intensity != null && intensity.length == 8) {
                    faceTattooColor.setSkinToneEnabled(true);
                    faceTattooColor.setSkinToneIntensity0(intensity[0]);
                    faceTattooColor.setSkinToneIntensity1(intensity[1]);
                    faceTattooColor.setSkinToneIntensity2(intensity[2]);
                    faceTattooColor.setSkinToneIntensity3(intensity[3]);
                    faceTattooColor.setSkinToneIntensity4(intensity[4]);
                    faceTattooColor.setSkinToneIntensity5(intensity[5]);
                    faceTattooColor.setSkinToneIntensity6(intensity[6]);
                    faceTattooColor.setSkinToneIntensity7(intensity[7]);
                    // FaceWidgetFeature passes the colour's intensity as this radius, and it is
                    // set only together with the skin-tone values.
                    faceTattooColor.setIrisRadius(irisRadius);
                }
                faceTattooColors.add(faceTattooColor);
            }
        }
        BeautifierEditCenter.getInstance().applyFaceWidget(mstCacheMap, maskNames, MstMasks, maskTypes, faceTattooColors, isShowMstAsPlaceHolders);
        return true;
    }

    public int getDetectedIrisRadius() {
        return detectedIrisRadius;
    }

    public void setDetectedIrisRadius(int detectedIrisRadius) {
        this.detectedIrisRadius = detectedIrisRadius;
    }

    /**
     * The namespace, key and token are ignored. Any cache-clear notification wipes the whole
     * global cache folder.
     */
    @Override
    public void onCacheClear(long namespaceId, Object key, UUID token) {
        clearGlobalCacheFiles();
    }

    /**
     * Blur comes first, then initialFeatures in their declared order. The result is immutable, so
     * apply copies it before appending anything.
     */
    private List<Feature> buildFeatureList() {
        ImmutableList.Builder<Feature> listBuilder = ImmutableList.builder();
        listBuilder.add(blurFeature);
        listBuilder.addAll(initialFeatures);
        return listBuilder.build();
    }

    /**
     * Clears the engine session synchronously on the caller's thread, before the task is queued.
     * The reset is therefore in place before any feature runs. The list is copied because the
     * immutable allFeatures cannot take the brightness and exposure additions.
     */
    public TaskFuture apply(BeautifierRequest request, ApplyEffectCtrl.PipelineOptions abPipeType) {
        BeautifierEditCenter.getInstance().setSession((BeautifierSession) null);
        List<Feature> features = Lists.newArrayList(allFeatures);
        addFeatures(abPipeType, features);
        return runFeatures(request, features);
    }

    /**
     * Same as apply, but keeps the engine's current session.
     */
    public TaskFuture applyWithoutReset(BeautifierRequest request, ApplyEffectCtrl.PipelineOptions abPipeType) {
        List<Feature> features = Lists.newArrayList(allFeatures);
        addFeatures(abPipeType, features);
        return runFeatures(request, features);
    }

    /**
     * Appends at the end of the list, brightness before exposure, and only the ones the pipeline
     * options enable.
     */
    private void addFeatures(ApplyEffectCtrl.PipelineOptions abPipeType, Collection<Feature> features) {
        if (abPipeType.enableBrightness) {
            features.add(brightnessFeature);
        }
        if (abPipeType.enableExposure) {
            features.add(exposureFeature);
        }
    }

    /**
     * Returns at once. All configuration runs later on singleThreadExecutor, so calls from several
     * threads are still handled one request at a time. One StylistException per run is created up
     * front and passed to the task along with the two unset futures.
     */
    private static TaskFuture runFeatures(BeautifierRequest request, Iterable<Feature> features) {
        final SettableFuture<BeautifierTaskInfo> taskInfoFuture = SettableFuture.create();
        final SettableFuture<Observable<Integer>> taskProgressFuture = SettableFuture.create();
        final TaskFuture taskFuture = new TaskFuture(taskInfoFuture, taskProgressFuture);
        final StylistException exceptionHolder = new StylistException("Error occurred.");

        Stylist.singleThreadExecutor.execute(new ConfigureStyleTask(request, taskInfoFuture, features, exceptionHolder, taskProgressFuture));

        return taskFuture;
    }

    /**
     * Emits the features in order and maps each one through ConfigureFeatureFunction. flatMap
     * merges the inner results, so the order in which features finish follows the inner
     * observables rather than the list. The collected list is only awaited through
     * FutureUtils.getQuietly, and its contents are not used.
     */
    static void runFeaturesAsync(Iterable<Feature> features, final BeautifierRequest request, final StylistException exceptionHolder) {
        FutureUtils.getQuietly(Observable
                .fromIterable(features)
                .flatMap(new ConfigureFeatureFunction(request, exceptionHolder))
                .toList()
                .toFuture()
        );
    }

    /**
     * An inner class so it can reach configFaceArt and the face-art state it shares with
     * resetBeautyMode.
     */
    private final class FaceArtFeature extends MaskFeature {
        final private String featureName = "FacePaintFeature";

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            // A missing setting or an empty guid list switches face art off rather than failing.
            if (editCenter.getFaceArt() == null) {
                disable();
                return;
            }
            List<String> faceArmGuids = editCenter.getFaceArt().getGuids();
            if (faceArmGuids.isEmpty()) {
                disable();
                return;
            }

            // Any Throwable, including the StylistException thrown when configFaceArt returns
            // false, is logged with the guid list and rethrown wrapped. A false result therefore
            // ends up as an outer exception whose cause is the inner one.
            try {
                if (!configFaceArt(faceArmGuids)) {
                    throw new StylistException("config face art failed");
                }
            } catch (Throwable e) {
                Log.e(featureName, faceArmGuids.toString(), e);
                throw new StylistException("config face art failed", e);
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableFaceArt();
        }
    }

    /**
     * Driven by the request's brightness value and reset to 0 by disable.
     */
    private static final class BrightnessFeature extends IntSettingFeature {
        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getBrightness();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setBrightness(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setBrightness(0);
        }

        @Override
        int minValue() {
            // Lets negative brightness through: -999 is applied, while -1000 and below are skipped
            // and leave the previous brightness in place.
            return -1000;
        }
    }

    /**
     * With the default minValue, whiten values of 0 and above are applied and negative values are
     * skipped.
     */
    private static final class WhitenFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getWhiten();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setWhiten(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setWhiten(0);
        }
    }

    /**
     * Added to the feature list only when the pipeline options enable exposure.
     */
    private static final class ExposureFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getExposure();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setExposure(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setExposure(0);
        }

        @Override
        int minValue() {
            // As with brightness, -999 is applied, while -1000 and below are skipped.
            return -1000;
        }
    }

    /**
     * Contrast values of 0 and above reach the engine. Negative values leave the previous contrast
     * unchanged.
     */
    private static final class ContrastFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getContrast();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setContrast(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setContrast(0);
        }
    }

    /**
     * Saturation follows the same rule as contrast: negative values are skipped, and 0 and above
     * are applied.
     */
    private static final class SaturationFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getSaturation();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setSaturation(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setSaturation(0);
        }
    }

    /**
     * A null setting switches sharpening off. Otherwise the Boolean is unboxed and passed on, so
     * true and false are both applied explicitly.
     */
    private static final class SharpenFeature extends BooleanSettingFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            if (editCenter.getSharpen() == null) {
                disable();
            } else {
                BeautifierEditCenter.getInstance().setSharpen(editCenter.getSharpen());
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setSharpen(false);
        }
    }

    /**
     * Same shape as SharpenFeature: null means off, and any non-null value is passed to setTone.
     */
    private static final class ToneFeature extends BooleanSettingFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            if (editCenter.getTone() == null) {
                disable();
            } else {
                BeautifierEditCenter.getInstance().setTone(editCenter.getTone());
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setTone(false);
        }
    }

    /**
     * The first entry in allFeatures, so it is handed to the task before every makeup feature.
     */
    private static final class BlurFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getBlur();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setBlur(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setBlur(0);
        }
    }

    /**
     * Slim values of 0 and above are applied. disable resets slim to 0.
     */
    private static final class SlimFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getSlim();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setSlim(value);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setSlim(0);
        }
    }

    /**
     * Non-static so that applyValue can pass the singleton's current active flag with the value.
     * disable always passes false.
     */
    private final class SmoothFeature extends IntSettingFeature {

        @Override
        protected int readValue(MakeupState editCenter) {
            return editCenter.getSmooth();
        }

        @Override
        protected void applyValue(int value) {
            BeautifierEditCenter.getInstance().setSmooth(value, isActive());
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().setSmooth(0, false);
        }
    }

    /**
     * Builds one eye-shadow layer per mask and colour, plus tattoo overlays for every pattern
     * involved. The result is cached under the joined pattern list, so the same set of patterns
     * reuses the engine's files on the next request.
     */
    final class EyeShadowFeature extends MaskFeature {

        private EyeShadowFeature() {
        }

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            if (editCenter.getEyeShadow() == null) {
                disable();
                return;
            }

            String patternGuid = editCenter.getEyeShadow().getPatternId();

            // TextUtils.isEmpty treats null and "" the same, so either id being missing or blank
            // switches eye shadow off instead of throwing.
            if (TextUtils.isEmpty(editCenter.getEyeShadow().getPaletteId()) || TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            if (editCenter.getEyeShadow().getColors().isEmpty()) {
                throw new StylistException("colors can't be empty");
            } else if (editCenter.getEyeShadow().getColors().get(0) == null) {
                throw new StylistException("first color can't be null");
            }

            Map<String, List<Mask>> maskMapTemp = new HashMap<>();
            List<Mask> maskList = new ArrayList<>();
            List<String> patternGuidList = new ArrayList<>();
            // Collects the distinct pattern ids in first-seen order and one mask per entry. Each
            // pattern's masks are fetched only once, through maskMapTemp. For entries (P,0),
            // (P,1), (Q,0), the pattern list is [P, Q] and PanelDataCenter is queried twice. An
            // entry whose mask index is past its pattern's mask count is dropped.
            for (MakeupState.EyeShadowSetting.EyeShadowPatternEntry entry : editCenter.getEyeShadow().getPatternEntries()) {
                if (!patternGuidList.contains(entry.getPatternId())) {
                    patternGuidList.add(entry.getPatternId());
                }
                List<Mask> mask = maskMapTemp.get(entry.getPatternId());
                if (mask == null) {
                    mask = PanelDataCenter.getEyeShadowMasks(entry.getPatternId());
                    maskMapTemp.put(entry.getPatternId(), mask);
                }
                if (entry.getMaskIndex() < mask.size()) {
                    maskList.add(mask.get(entry.getMaskIndex()));
                }
            }

            if (maskList.isEmpty()) {
                throw new StylistException("maskList can't be null or empty");
            } else {
                // Extra masks beyond the colour count are cut off; for example, 4 masks and 3
                // colours keep the first 3. subList is a view of the original list. When there are
                // more colours than masks, nothing is trimmed.
                if (maskList.size() > editCenter.getEyeShadow().getColors().size()) {
                    maskList = maskList.subList(0, editCenter.getEyeShadow().getColors().size());
                }
            }

            // The corner points of the first mask stand for the whole layer set.
            MaskCornerPoints mask8Point = new MaskCornerPoints();

            FacePoint leftCorner = new FacePoint();
            leftCorner.setX(maskList.get(0).getLeftCorner().x);
            leftCorner.setY(maskList.get(0).getLeftCorner().y);

            FacePoint leftUpper = new FacePoint();
            leftUpper.setX(maskList.get(0).getLeftUpper().x);
            leftUpper.setY(maskList.get(0).getLeftUpper().y);

            FacePoint leftDown = new FacePoint();
            leftDown.setX(maskList.get(0).getLeftDown().x);
            leftDown.setY(maskList.get(0).getLeftDown().y);

            FacePoint rightCorner = new FacePoint();
            rightCorner.setX(maskList.get(0).getRightCorner().x);
            rightCorner.setY(maskList.get(0).getRightCorner().y);

            mask8Point.setLeftCorner(leftCorner);
            mask8Point.setLeftUpper(leftUpper);
            mask8Point.setLeftDown(leftDown);
            mask8Point.setRightCorner(rightCorner);

            // One side value per kept mask, in mask order. Any side other than LEFT or RIGHT,
            // including null, is sent as BOTH.
            IntVector eyeshadowSider = new IntVector();
            for (Mask mask : maskList) {
                Mask.EyeShadowSide sider = mask.getEyeShadowSide();
                int ordinal = BeautifierEditCenter.EyeShadowSide.BOTH.ordinal();
                if (sider == Mask.EyeShadowSide.LEFT) {
                    ordinal = BeautifierEditCenter.EyeShadowSide.LEFT.ordinal();
                } else if (sider == Mask.EyeShadowSide.RIGHT) {
                    ordinal = BeautifierEditCenter.EyeShadowSide.RIGHT.ordinal();
                }
                eyeshadowSider.add(ordinal);
            }

            // Three parallel vectors with one entry per colour, in colour order: RGB, intensity as
            // opacity, and contrast.
            IntVector opacityValueVector = new IntVector();
            RgbColorVector eyeshadowColorV = new RgbColorVector();
            IntVector contrastValueVector = new IntVector();
            for (YMKPrimitiveData.MakeupColor color : editCenter.getEyeShadow().getColors()) {
                addColor(eyeshadowColorV, opacityValueVector, contrastValueVector, color);
            }

            // tattooCount is reassigned for every pattern, so the value passed to the engine is
            // the tattoo count of the last pattern in patternGuidList. Each tattoo is registered
            // with the engine by side before the layers are applied.
            int tattooCount = 0;
            for (String str : patternGuidList) {
                List<PanelDataCenter.TattooMask> tattooMasks = TemplateUtils.getTattooMasks(str);
                tattooCount = tattooMasks.size();
                boolean isSingleSidedTattoo = tattooCount == 1;
                if (tattooMasks.size() >= 1) {
                    for (int i = 0; i < tattooMasks.size(); i++) {
                        MaskCornerPoints tattooMask = new MaskCornerPoints();

                        FacePoint leftCornerTattoo = new FacePoint();
                        leftCornerTattoo.setX(tattooMasks.get(i).getLeftCorner().x);
                        leftCornerTattoo.setY(tattooMasks.get(i).getLeftCorner().y);

                        FacePoint leftUpperTattoo = new FacePoint();
                        leftUpperTattoo.setX(tattooMasks.get(i).getLeftUpper().x);
                        leftUpperTattoo.setY(tattooMasks.get(i).getLeftUpper().y);

                        FacePoint leftDownTattoo = new FacePoint();
                        leftDownTattoo.setX(tattooMasks.get(i).getLeftDown().x);
                        leftDownTattoo.setY(tattooMasks.get(i).getLeftDown().y);

                        FacePoint rightCornerTattoo = new FacePoint();
                        rightCornerTattoo.setX(tattooMasks.get(i).getRightCorner().x);
                        rightCornerTattoo.setY(tattooMasks.get(i).getRightCorner().y);

                        tattooMask.setLeftCorner(leftCornerTattoo);
                        tattooMask.setLeftUpper(leftUpperTattoo);
                        tattooMask.setLeftDown(leftDownTattoo);
                        tattooMask.setRightCorner(rightCornerTattoo);

                        int colorIndex = tattooMasks.get(i).getColorIndex();
                        int blendMode = PanelDataCenter.TattooMask.toNativeBlendMode(tattooMasks.get(i).getBlendMode());
                        Bitmap tattoo = BitmapUtils.getBitmap(AppContext.getContext(), tattooMasks.get(i).getPath());
                        if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.LEFT) {

                            BeautifierEditCenter.getInstance().addEyeShadowLeftTattoo(colorIndex, blendMode, tattoo, tattooMask);
                            // A pattern with exactly one tattoo is mirrored to the other eye with
                            // colour index 0, so a one-sided tattoo still appears on both sides.
                            if (isSingleSidedTattoo) {
                                BeautifierEditCenter.getInstance().addEyeShadowRightTattoo(0, blendMode, tattoo, tattooMask);
                            }
                        } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.RIGHT) {

                            BeautifierEditCenter.getInstance().addEyeShadowRightTattoo(colorIndex, blendMode, tattoo, tattooMask);
                            if (isSingleSidedTattoo) {
                                BeautifierEditCenter.getInstance().addEyeShadowLeftTattoo(0, blendMode, tattoo, tattooMask);
                            }
                        }
                        else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.BOTH) {
                            BeautifierEditCenter.getInstance().addEyeShadowBothTattoo(colorIndex, blendMode, tattoo, tattooMask);

                        }
                    }

                }
            }
            // Joined with commas in first-seen order, so the same patterns in a different order
            // give a different key and do not share a cache entry.
            String key = Joiner.on(',').join(Lists.transform(patternGuidList, PatternGuidFunction.create()));

            if (eyeShadowCache.get(key) != null) {
                // The cached vector is copied and trimmed to the number of side entries, which is
                // the number of kept masks. With 4 cached entries and 3 masks, the engine gets 3
                // paths.
                FaceModelCacheVector resultCache = copyCache(eyeShadowCache.get(key), eyeshadowSider.size());
                BeautifierEditCenter.getInstance().applyEyeShadowFromCache(opacityValueVector, contrastValueVector, eyeshadowColorV, eyeshadowSider, resultCache, mask8Point, patternGuid, tattooCount);
            } else {
                // Mask files that fail to load are dropped, so masks can be shorter than the side
                // and colour vectors passed alongside it.
                List<Bitmap> masks = new ArrayList<>();
                for (int i = 0; i < maskList.size(); i++) {
                    Bitmap mask = BitmapUtils.getBitmap(AppContext.getContext(), maskList.get(i).getMaskPath());
                    if (mask != null) {
                        masks.add(mask);
                    }
                }
                FaceModelCacheVector cache = BeautifierEditCenter.getInstance().applyEyeShadow(
                        opacityValueVector, contrastValueVector, eyeshadowColorV, eyeshadowSider, masks, mask8Point, patternGuid, tattooCount);
                // The result is cached only when the engine reports no error. On an error the
                // exception is thrown before the put, so a failed result is never reused.
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    throw new StylistException("dump cache failed");
                }
                eyeShadowCache.put(key, cache);
            }
        }

        /**
         * Adds one colour to the three parallel vectors. Unlike the contour version, it accepts
         * negative intensities.
         */
        private void addColor(RgbColorVector eyeshadowColorV, IntVector opacityValueVector, IntVector contrastValueVector, YMKPrimitiveData.MakeupColor color) {
            RgbColor rgb = new RgbColor();
            rgb.setRed(color.getRed());
            rgb.setGreen(color.getGreen());
            rgb.setBlue(color.getBlue());
            eyeshadowColorV.add(rgb);
            opacityValueVector.add(color.getIntensity());
            contrastValueVector.add(color.getContrast());
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyeShadow();
        }
    }

    /**
     * Face contour never caches engine results. Its masks come from the shared grayscale cache, so
     * the alpha channel carries each pixel's strength.
     */
    private static final class FaceContourFeature extends GrayscaleMaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            if (editCenter.getFaceContour() == null) {
                disable();
                return;
            }

            String patternGuid = editCenter.getFaceContour().getPatternId();
            if (TextUtils.isEmpty(editCenter.getFaceContour().getPaletteId()) || TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            if (editCenter.getFaceContour().getColors().isEmpty()) {
                throw new StylistException("color list can't be empty");

            } else if (editCenter.getFaceContour().getColors().get(0) == null) {
                throw new StylistException("first color can't be null");
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }

            IntVector opacityValueVector = new IntVector();
            RgbColorVector contouringColorV = new RgbColorVector();
            IntVector contrastValueVector = new IntVector();
            for (YMKPrimitiveData.MakeupColor color : editCenter.getFaceContour().getColors()) {
                addIntensity(contouringColorV, opacityValueVector, contrastValueVector, color);
            }

            IntVector layerTypesVector = new IntVector();
            for (YMKPrimitiveData.Mask mask : maskList) {
                // Masks in the CONTOUR position become CONTOUR layers. Every other position is
                // sent as HIGHLIGHT, as the enum's ordinal.
                Mask.FaceContourLayerType type = mask.getPosition() == Mask.Position.CONTOUR ? Mask.FaceContourLayerType.CONTOUR : Mask.FaceContourLayerType.HIGHLIGHT;
                layerTypesVector.add(type.ordinal());
            }

            List<Bitmap> contouringBMPs = new ArrayList<>();
            List<Point> types = new ArrayList<>();

            // A mask that fails to load is left out of the bitmaps, but its anchor point is still
            // added, so types can end up longer than contouringBMPs.
            for (int i = 0; i < maskList.size(); ++i) {
                Bitmap mask;
                if ((mask = loadGrayscaleMask(maskList.get(i).getMaskPath())) != null) {
                    contouringBMPs.add(mask);
                }
                types.add(maskList.get(i).getAnchorPoint());
            }

            int patternIntensity = editCenter.getFaceContour().getIntensity();
            BeautifierEditCenter.getInstance().applyFaceContour(patternIntensity, opacityValueVector, contrastValueVector, contouringColorV, layerTypesVector, contouringBMPs, types, patternGuid);
        }

        /**
         * Throws on a negative intensity. Colours earlier in the list have already been added to
         * the vectors by then, but the exception stops configure before they reach the engine.
         */
        private static void addIntensity(RgbColorVector contouringColorV, IntVector opacityValueVector, IntVector contrastValueVector, YMKPrimitiveData.MakeupColor color) {
            if (color.getIntensity() < 0) {
                throw new StylistException("intensity can't be negative");
            }
            RgbColor rgb = new RgbColor();
            rgb.setRed(color.getRed());
            rgb.setGreen(color.getGreen());
            rgb.setBlue(color.getBlue());
            contouringColorV.add(rgb);
            opacityValueVector.add(color.getIntensity());
            contrastValueVector.add(color.getContrast());
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableFaceContour();
        }
    }

    /**
     * Applies a double-eyelid model from a pattern's first mask. Nothing is cached, and an engine
     * error after the call becomes a StylistException.
     */
    private static final class ModelFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.DoubleEyelidSetting eyeModelSetting = editCenter.getDoubleEyelid();
            if (eyeModelSetting == null) {
                disable();
                return;
            }

            String patternGuid = eyeModelSetting.getPatternId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            if (eyeModelSetting.getFirstColor() == null) {
                throw new StylistException("color can't be null");
            }

            if (TemplateUtils.getPattern(patternGuid) == null) {
                throw new StylistException("pattern can't be null");
            }
            RgbColor rgb = new RgbColor();
            rgb.setRed(editCenter.getDoubleEyelid().getFirstColor().getRed());
            rgb.setGreen(editCenter.getDoubleEyelid().getFirstColor().getGreen());
            rgb.setBlue(editCenter.getDoubleEyelid().getFirstColor().getBlue());

            // This list is not null-checked, so the pattern must have at least one mask for the
            // get(0) calls below.
            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);

            MaskCornerPoints mask8Point = new MaskCornerPoints();

            FacePoint leftCorner = new FacePoint();
            leftCorner.setX(maskList.get(0).getLeftCorner().x);
            leftCorner.setY(maskList.get(0).getLeftCorner().y);

            FacePoint leftUpper = new FacePoint();
            leftUpper.setX(maskList.get(0).getLeftUpper().x);
            leftUpper.setY(maskList.get(0).getLeftUpper().y);

            FacePoint leftDown = new FacePoint();
            leftDown.setX(maskList.get(0).getLeftDown().x);
            leftDown.setY(maskList.get(0).getLeftDown().y);

            FacePoint rightCorner = new FacePoint();
            rightCorner.setX(maskList.get(0).getRightCorner().x);
            rightCorner.setY(maskList.get(0).getRightCorner().y);

            mask8Point.setLeftCorner(leftCorner);
            mask8Point.setLeftUpper(leftUpper);
            mask8Point.setLeftDown(leftDown);
            mask8Point.setRightCorner(rightCorner);

            Bitmap mask = BitmapUtils.getBitmap(AppContext.getContext(), maskList.get(0).getMaskPath());
            if (mask == null) {
                throw new StylistException("model can't be null");
            }

            BeautifierEditCenter.getInstance().applyDoubleEyelid(eyeModelSetting.getId(), rgb, mask, mask8Point, patternGuid);
            if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                throw new StylistException("dump cache failed");
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableDoubleEyelid();
        }
    }

    /**
     * Applies coloured eye-contact masks, with the iris size taken from the detected iris radius
     * at the moment of configuration.
     */
    private final class MaskColorFeature extends MaskFeature {
        private MaskColorFeature() {
        }

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            if (editCenter.getEyeContact() == null) {
                disable();
                return;
            }

            String patternGuid = editCenter.getEyeContact().getPatternId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }
            List<YMKPrimitiveData.MakeupColor> settingColors = editCenter.getEyeContact().getColors();
            if (settingColors == null) {
                throw new StylistException("settingColors can't be null");
            }

            // There must be at least one colour per mask. Extra colours are ignored: 3 colours for
            // 2 masks uses the first 2, while 1 colour for 2 masks throws.
            if (settingColors.size() < maskList.size()) {
                throw new StylistException("size of settingColors can't be less than maskList's");
            }

            RgbColorVector colorValueVector = new RgbColorVector();
            for (int i = 0; i < maskList.size(); i++) {
                colorValueVector.add(new RgbColor(settingColors.get(i).getRed(), settingColors.get(i).getGreen(), settingColors.get(i).getBlue()));
            }

            float patternIntensity = 0;
            MakeupState.EyeContactSetting eyeContact = editCenter.getEyeContact();
            if (!TextUtils.isEmpty(patternGuid)) {
                // The setting's 0–100 intensity goes through RangeMapper with the target range
                // 1.0–1.5 before it reaches the engine.
                patternIntensity = RangeMapper.map(0.0f, 100.0f, 1.0f, 1.5f, eyeContact.getIntensity());
            }
            if (maskColorCache.get(patternGuid) != null) {
                Pair<String, List<String>> copy = copyListPair(maskColorCache.get(patternGuid));
                // Even on a cache hit, the current detected iris radius is passed, so a radius
                // change takes effect without rebuilding the cached files.
                BeautifierEditCenter.getInstance().applyEyeContactFromCache(eyeContact.getId(), patternIntensity, getDetectedIrisRadius(), colorValueVector, copy.first, copy.second);

            } else {
                Bitmap irisMask = null;
                List<Bitmap> masks = new ArrayList<>();
                for (int i = 0; i < maskList.size(); i++) {

                    // Only the first mask supplies the iris bitmap.
                    if (i == 0) {
                        String irisPath = maskList.get(i).getIrisPath();
                        irisMask = BitmapUtils.getBitmap(AppContext.getContext(), irisPath);
                    }
                    String path = maskList.get(i).getMaskPath();
                    // Null bitmaps are kept here, unlike in eye shadow, so masks stays
                    // index-aligned with maskList and the colour vector.
                    masks.add(BitmapUtils.getBitmap(AppContext.getContext(), path));
                }
                Pair<String, List<String>> cache = BeautifierEditCenter.getInstance().applyEyeContact(eyeContact.getId(), patternIntensity, getDetectedIrisRadius(), colorValueVector, irisMask, masks);
                // Cached only when the engine reports no error. Otherwise the exception stops
                // configure before anything is stored.
                if (BeautifierEditCenter.getInstance().getLastError() == BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    maskColorCache.put(patternGuid, cache);
                } else {
                    throw new StylistException("dump cache failed");
                }
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyeContact();
        }
    }

    /**
     * Applies a single-colour side eye shadow from upper and lower masks, plus tattoo overlays,
     * and caches the engine's files under the pattern id.
     */
    private final class EyeShadowSideFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.BaseMakeupSetting eyeShadowSetting = editCenter.getEyeShadowSide();
            if (eyeShadowSetting == null) {
                disable();
                return;
            }

            String patternGuid = eyeShadowSetting.getPaletteId();
            // The palette id only decides whether the effect is on. The same variable is then
            // reused for the pattern id, which keys the masks, tattoos and cache.
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            patternGuid = eyeShadowSetting.getPatternId();
            if (patternGuid == null) {
                throw new StylistException("patternGuid can't be null");
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }

            if (eyeShadowSetting.getFirstColor() == null) {
                throw new StylistException("color can't be null");
            }

            RgbColor color = new RgbColor();
            color.setRed(eyeShadowSetting.getFirstColor().getRed());
            color.setGreen(eyeShadowSetting.getFirstColor().getGreen());
            color.setBlue(eyeShadowSetting.getFirstColor().getBlue());

            MaskCornerPoints mask8Point = new MaskCornerPoints();
            FacePoint leftCorner = new FacePoint();
            leftCorner.setX(maskList.get(0).getLeftCorner().x);
            leftCorner.setY(maskList.get(0).getLeftCorner().y);

            FacePoint leftUpper = new FacePoint();
            leftUpper.setX(maskList.get(0).getLeftUpper().x);
            leftUpper.setY(maskList.get(0).getLeftUpper().y);

            FacePoint leftDown = new FacePoint();
            leftDown.setX(maskList.get(0).getLeftDown().x);
            leftDown.setY(maskList.get(0).getLeftDown().y);

            FacePoint rightCorner = new FacePoint();
            rightCorner.setX(maskList.get(0).getRightCorner().x);
            rightCorner.setY(maskList.get(0).getRightCorner().y);

            mask8Point.setLeftCorner(leftCorner);
            mask8Point.setLeftUpper(leftUpper);
            mask8Point.setLeftDown(leftDown);
            mask8Point.setRightCorner(rightCorner);

            List<PanelDataCenter.TattooMask> tattooMasks = TemplateUtils.getTattooMasks(patternGuid);
            // Tattoos are registered with the engine by side before the shadow is applied. Unlike
            // eye shadow and eye liner, a single tattoo is not mirrored to the other eye.
            if (tattooMasks != null && tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    MaskCornerPoints tattooMask8Point = new MaskCornerPoints();

                    FacePoint leftCornerTattoo = new FacePoint();
                    leftCornerTattoo.setX(tattooMasks.get(i).getLeftCorner().x);
                    leftCornerTattoo.setY(tattooMasks.get(i).getLeftCorner().y);

                    FacePoint leftUpperTattoo = new FacePoint();
                    leftUpperTattoo.setX(tattooMasks.get(i).getLeftUpper().x);
                    leftUpperTattoo.setY(tattooMasks.get(i).getLeftUpper().y);

                    FacePoint leftDownTattoo = new FacePoint();
                    leftDownTattoo.setX(tattooMasks.get(i).getLeftDown().x);
                    leftDownTattoo.setY(tattooMasks.get(i).getLeftDown().y);

                    FacePoint rightCornerTattoo = new FacePoint();
                    rightCornerTattoo.setX(tattooMasks.get(i).getRightCorner().x);
                    rightCornerTattoo.setY(tattooMasks.get(i).getRightCorner().y);

                    tattooMask8Point.setLeftCorner(leftCornerTattoo);
                    tattooMask8Point.setLeftUpper(leftUpperTattoo);
                    tattooMask8Point.setLeftDown(leftDownTattoo);
                    tattooMask8Point.setRightCorner(rightCornerTattoo);

                    int colorIndex = tattooMasks.get(i).getColorIndex();
                    int blendMode = PanelDataCenter.TattooMask.toNativeBlendMode(tattooMasks.get(i).getBlendMode());
                    Bitmap tattoo = BitmapUtils.getBitmap(AppContext.getContext(), tattooMasks.get(i).getPath());
                    if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.LEFT) {
                        BeautifierEditCenter.getInstance().addEyeShadowSideLeftTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                    } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.RIGHT) {
                        BeautifierEditCenter.getInstance().addEyeShadowSideRightTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);

                    } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.BOTH) {
                        BeautifierEditCenter.getInstance().addEyeShadowSideBothTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);

                    }
                }
            }

            FaceModelCacheVector cache;
            if (eyeShadowSideCache.get(patternGuid) != null) {
                cache = copyCache(eyeShadowSideCache.get(patternGuid));
                BeautifierEditCenter.getInstance().applyEyeShadowSideFromCache(eyeShadowSetting.getId(), color, cache, mask8Point, patternGuid, tattooMasks.size());
            } else {
                List<Bitmap> masks = new ArrayList<>();
                Bitmap upperMask = null;
                Bitmap lowerMask = null;
                // The last loaded mask of each position wins, and NONE counts as upper. [UPPER a,
                // LOWER b] gives [a, b]; [NONE a] gives [a].
                for (int i = 0; i < maskList.size(); i++) {
                    Bitmap bitmap = BitmapUtils.getBitmap(AppContext.getContext(), maskList.get(i).getMaskPath());
                    if (bitmap != null) {
                        if (maskList.get(i).getPosition() == Mask.Position.UPPER || (maskList.get(i).getPosition() == Mask.Position.NONE)) {
                            upperMask = bitmap;
                        }
                        if (maskList.get(i).getPosition() == Mask.Position.LOWER) {
                            lowerMask = bitmap;
                        }
                    }
                }
                if (upperMask == null && lowerMask == null) {
                    throw new StylistException("upperMask or lowerMask can't be null");
                }
                // The engine always receives upper before lower. When one of them is missing, the
                // list has a single element.
                if (upperMask != null) {
                    masks.add(upperMask);
                }
                if (lowerMask != null) {
                    masks.add(lowerMask);
                }

                cache = BeautifierEditCenter.getInstance().applyEyeShadowSide(eyeShadowSetting.getId(), color, masks, mask8Point, patternGuid, tattooMasks.size());
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    throw new StylistException("dump cache failed");
                }

                // Reached only after the engine reported no error, so the cache holds only
                // successful results.
                eyeShadowSideCache.put(patternGuid, cache);
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyeShadowSide();
        }
    }

    /**
     * Applies a single-colour eye liner with upper and lower masks, tattoo overlays in separate
     * upper and lower slots per eye, and caches the engine's files under the pattern id.
     */
    private final class EyeLinerFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.BaseMakeupSetting eyeLinerSetting = editCenter.getEyeLiner();
            if (eyeLinerSetting == null) {
                disable();
                return;
            }

            String patternGuid = eyeLinerSetting.getPaletteId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            patternGuid = eyeLinerSetting.getPatternId();
            if (patternGuid == null) {
                throw new StylistException("patternGuid can't be null");
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }

            if (eyeLinerSetting.getFirstColor() == null) {
                throw new StylistException("color can't be null");
            }

            RgbColor color = new RgbColor();
            color.setRed(eyeLinerSetting.getFirstColor().getRed());
            color.setGreen(eyeLinerSetting.getFirstColor().getGreen());
            color.setBlue(eyeLinerSetting.getFirstColor().getBlue());

            MaskCornerPoints mask8Point = new MaskCornerPoints();

            FacePoint leftCorner = new FacePoint();
            leftCorner.setX(maskList.get(0).getLeftCorner().x);
            leftCorner.setY(maskList.get(0).getLeftCorner().y);

            FacePoint leftUpper = new FacePoint();
            leftUpper.setX(maskList.get(0).getLeftUpper().x);
            leftUpper.setY(maskList.get(0).getLeftUpper().y);

            FacePoint leftDown = new FacePoint();
            leftDown.setX(maskList.get(0).getLeftDown().x);
            leftDown.setY(maskList.get(0).getLeftDown().y);

            FacePoint rightCorner = new FacePoint();
            rightCorner.setX(maskList.get(0).getRightCorner().x);
            rightCorner.setY(maskList.get(0).getRightCorner().y);

            mask8Point.setLeftCorner(leftCorner);
            mask8Point.setLeftUpper(leftUpper);
            mask8Point.setLeftDown(leftDown);
            mask8Point.setRightCorner(rightCorner);

            List<PanelDataCenter.TattooMask> tattooMasks = TemplateUtils.getTattooMasks(patternGuid);
            // As in eye shadow, a pattern with exactly one tattoo also fills both slots of the
            // other eye with colour index 0.
            boolean isSingleSidedTattoo = tattooMasks.size() == 1;
            if (tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    MaskCornerPoints tattooMask8Point = new MaskCornerPoints();

                    FacePoint leftCornerTattoo = new FacePoint();
                    leftCornerTattoo.setX(tattooMasks.get(i).getLeftCorner().x);
                    leftCornerTattoo.setY(tattooMasks.get(i).getLeftCorner().y);

                    FacePoint leftUpperTattoo = new FacePoint();
                    leftUpperTattoo.setX(tattooMasks.get(i).getLeftUpper().x);
                    leftUpperTattoo.setY(tattooMasks.get(i).getLeftUpper().y);

                    FacePoint leftDownTattoo = new FacePoint();
                    leftDownTattoo.setX(tattooMasks.get(i).getLeftDown().x);
                    leftDownTattoo.setY(tattooMasks.get(i).getLeftDown().y);

                    FacePoint rightCornerTattoo = new FacePoint();
                    rightCornerTattoo.setX(tattooMasks.get(i).getRightCorner().x);
                    rightCornerTattoo.setY(tattooMasks.get(i).getRightCorner().y);

                    tattooMask8Point.setLeftCorner(leftCornerTattoo);
                    tattooMask8Point.setLeftUpper(leftUpperTattoo);
                    tattooMask8Point.setLeftDown(leftDownTattoo);
                    tattooMask8Point.setRightCorner(rightCornerTattoo);

                    int colorIndex = tattooMasks.get(i).getColorIndex();
                    int blendMode = PanelDataCenter.TattooMask.toNativeBlendMode(tattooMasks.get(i).getBlendMode());
                    Bitmap tattoo = BitmapUtils.getBitmap(AppContext.getContext(), tattooMasks.get(i).getPath());
                    if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.LEFT) {
                        if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().addEyeLinerLeftUpperTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        } else if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().addEyeLinerLeftLowerTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        }
                        if (isSingleSidedTattoo) {
                            BeautifierEditCenter.getInstance().addEyeLinerRightUpperTattoo(0, blendMode, tattoo, tattooMask8Point);
                            BeautifierEditCenter.getInstance().addEyeLinerRightLowerTattoo(0, blendMode, tattoo, tattooMask8Point);
                        }
                    } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.RIGHT) {

                        if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().addEyeLinerRightUpperTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        } else if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().addEyeLinerRightLowerTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        }
                        if (isSingleSidedTattoo) {
                            BeautifierEditCenter.getInstance().addEyeLinerLeftUpperTattoo(0, blendMode, tattoo, tattooMask8Point);
                            BeautifierEditCenter.getInstance().addEyeLinerLeftLowerTattoo(0, blendMode, tattoo, tattooMask8Point);
                        }
                    } else {
                        if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().addEyeLinerBothUpperTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        } else if (tattooMasks.get(i).getPosition() == PanelDataCenter.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().addEyeLinerBothLowerTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                        }
                    }
                }
            }
            FaceModelCacheVector cache;
            if (eyeLinerCache.get(patternGuid) != null) {
                cache = copyCache(eyeLinerCache.get(patternGuid));
                BeautifierEditCenter.getInstance().applyEyeLinerFromCache(eyeLinerSetting.getId(), color, cache, mask8Point, patternGuid, tattooMasks.size());
            } else {
                List<Bitmap> masks = new ArrayList<>();
                Bitmap upperMask = null;
                Bitmap lowerMask = null;
                for (int i = 0; i < maskList.size(); i++) {
                    Bitmap bitmap = BitmapUtils.getBitmap(AppContext.getContext(), maskList.get(i).getMaskPath());
                    if (bitmap != null) {
                        // Position NONE counts as upper, and the last mask of each position wins,
                        // as in the side eye-shadow feature.
                        if (maskList.get(i).getPosition() == Mask.Position.UPPER || (maskList.get(i).getPosition() == Mask.Position.NONE)) {
                            upperMask = bitmap;
                        }
                        if (maskList.get(i).getPosition() == Mask.Position.LOWER) {
                            lowerMask = bitmap;
                        }
                    }
                }
                if (upperMask == null && lowerMask == null) {
                    throw new StylistException("upperMask or lowerMask can't be null");
                }
                if (upperMask != null) {
                    masks.add(upperMask);
                }
                if (lowerMask != null) {
                    masks.add(lowerMask);
                }
                cache = BeautifierEditCenter.getInstance().applyEyeLiner(eyeLinerSetting.getId(), color, masks, mask8Point, patternGuid, tattooMasks.size());
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    throw new StylistException("dump cache failed");
                }

                eyeLinerCache.put(patternGuid, cache);
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyeLiner();
        }
    }

    /**
     * Applies one- or two-colour lipstick directly, with no cache. Colour counts other than 1 and
     * 2, including 0, neither apply nor disable, so the engine's previous lipstick stays as it
     * was.
     */
    private final class LipstickFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.LipstickSetting lipSetting = editCenter.getLipstick();
            if (lipSetting == null) {
                disable();
                return;
            }

            String patternGuid = lipSetting.getPaletteId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            patternGuid = lipSetting.getPatternId();
            if (patternGuid == null) {
                throw new StylistException("patternGuid can't be null");
            }

            YMKPrimitiveData.Pattern pattern = TemplateUtils.getPattern(patternGuid);
            if (pattern == null) {
                throw new StylistException("pattern can't be null, patternGUID=" + patternGuid);
            }

            List<YMKPrimitiveData.MakeupColor> colors = lipSetting.getColors();

            // The gloss type comes from the pattern's lipstick info. A pattern without it is sent
            // as NONE.
            VN_LipStick_Type gloss = pattern.getLipstickInfo() != null ? pattern.getLipstickInfo().getLipstickType().toNativeType() : YMKPrimitiveData.LipstickType.NONE.toNativeType();
            switch (colors.size()) {
                case 1:
                    // With one colour, the first colour's packed colour value is passed together
                    // with its gloss and shine and the setting's two intensities.
                    int baseColorIndex = colors.get(0).getColor();
                    BeautifierEditCenter.getInstance().applySingleColorLipstick(
                        lipSetting.getId(),
                        active, gloss, baseColorIndex,
                        colors.get(0).getGloss(),
                        colors.get(0).getShine(),
                        lipSetting.getIntensity(),
                        lipSetting.getGlossIntensity()
                    );
                    break;
                case 2:
                    int lipstickId = lipSetting.getId();
                    int highlightColorIndex = 0;

                    YMKPrimitiveData.LipstickStyle style = TemplateUtils.getLipstickStyle(lipSetting.getPaletteId());
                    if (style == null) {
                        Log.e(CAT, "LipStickFeature#Configure lipstickStyle is null.", new Throwable("lipstickStyle is null."));
                        throw new StylistException("lipstickStyle can't be null");
                    }
                    // A secondary palette's style, when present, supplies both colour indexes. The
                    // gloss style still comes from the primary style, which must therefore exist.
                    YMKPrimitiveData.LipstickStyle highlightStype = !TextUtils.isEmpty(lipSetting.getSecondaryPaletteId()) ? TemplateUtils.getSecondaryLipstickStyle(lipSetting.getSecondaryPaletteId()) : null;
                    if (highlightStype != null) {
                        baseColorIndex = highlightStype.getBaseColorIndex();
                        highlightColorIndex = highlightStype.getHighlightColorIndex();
                    } else {
                        baseColorIndex = style.getBaseColorIndex();
                        highlightColorIndex = style.getHighlightColorIndex();
                    }

                    // The first colour is the base and the second the highlight. Their gloss and
                    // shine are passed pairwise, in the same order.
                    int baseColor = colors.get(0).getColor();
                    int hightlightColor = colors.get(1).getColor();

                    BeautifierEditCenter.getInstance().applyTwoColorLipstick(
                            lipstickId,
                            baseColorIndex,
                            highlightColorIndex,
                            active,
                            gloss,
                            style.getGlossStyle().getNativeStyle(),
                            baseColor,
                            hightlightColor,
                            colors.get(0).getGloss(),
                            colors.get(1).getGloss(),
                            colors.get(0).getShine(),
                            colors.get(1).getShine(),
                            lipSetting.getIntensity(),
                            lipSetting.getGlossIntensity()
                    );
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableLipstick();
        }
    }

    private final class NoOpContourFeature extends EmptyFeature {
    }

    private final class NoOpBlushFeature extends EmptyFeature {
    }

    private final class NoOpTeethFeature extends EmptyFeature {
    }

    private final class NoOpEyeFeature extends EmptyFeature {
    }

    private final class NoOpBrowFeature extends MaskFeature {
        @Override
        public void configure(BeautifierRequest request) {
        }
    }

    private final class NoOpHairFeature extends EmptyFeature {
    }

    /**
     * Applies left and right eyelash masks in one colour and caches the engine's two file paths
     * under the pattern id.
     */
    private final class EyeLashFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.BaseMakeupSetting eyeLashMakeupItem = editCenter.getEyeLash();
            if (eyeLashMakeupItem == null) {
                disable();
                return;
            }

            String patternGuid = eyeLashMakeupItem.getPaletteId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            patternGuid = eyeLashMakeupItem.getPatternId();
            if (patternGuid == null) {
                throw new StylistException("patternGuid can't be null");
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }

            YMKPrimitiveData.MakeupColor eyeLashColor = eyeLashMakeupItem.getFirstColor();
            if (eyeLashColor == null) {
                throw new StylistException("makeupColor can't be null");
            }

            RgbColor rgb = new RgbColor();
            rgb.setRed(eyeLashColor.getRed());
            rgb.setGreen(eyeLashColor.getGreen());
            rgb.setBlue(eyeLashColor.getBlue());

            Bitmap bitmapLeft = null;
            Bitmap bitmapRight = null;

            if (eyeLashCache.get(patternGuid) != null) {
                Pair<String, String> copy = copyPair(eyeLashCache.get(patternGuid));
                BeautifierEditCenter.getInstance().applyEyeLashFromCache(eyeLashMakeupItem.getId(), rgb, copy.first, copy.second, true);
            } else {
                for (int i = 0; i < maskList.size(); i++) {
                    Bitmap bitmap = BitmapUtils.getBitmap(AppContext.getContext(), maskList.get(i).getMaskPath());
                    if (bitmap != null) {
                        // Only LEFT and RIGHT positions are used, and the last mask of each wins.
                        // Both must load, or configure throws before calling the engine.
                        if (maskList.get(i).getPosition() == Mask.Position.LEFT) {
                            bitmapLeft = bitmap;
                        }
                        if (maskList.get(i).getPosition() == Mask.Position.RIGHT) {
                            bitmapRight = bitmap;
                        }
                    }
                }
                if (bitmapLeft == null || bitmapRight == null) {
                    throw new StylistException("bitmapLeft or bitmapRight can't be null");
                }
                Pair<String, String> cache = BeautifierEditCenter.getInstance().applyEyeLash(eyeLashMakeupItem.getId(), rgb, bitmapLeft, bitmapRight, true);
                // Cached only when the engine reports no error. Otherwise it throws and nothing is
                // stored.
                if (BeautifierEditCenter.getInstance().getLastError() == BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    eyeLashCache.put(patternGuid, cache);
                } else {
                    throw new StylistException("dump cache failed");
                }
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyeLash();
        }
    }

    /**
     * Needs no pattern or masks: an enabled foundation is just one colour, its id and the
     * intensity mode from its intensity info.
     */
    private static final class FoundationFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;

            MakeupState.FoundationSetting foundationSetting = editCenter.getFoundation();
            if (foundationSetting == null) {
                disable();
                return;
            }
            String patternGuid = foundationSetting.getPaletteId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            YMKPrimitiveData.MakeupColor foundationColor = foundationSetting.getFirstColor();
            if (foundationSetting.getFirstColor() == null) {
                throw new StylistException("color can't be null");
            }

            RgbColor rgb = new RgbColor();
            rgb.setRed(foundationColor.getRed());
            rgb.setGreen(foundationColor.getGreen());
            rgb.setBlue(foundationColor.getBlue());

            BeautifierEditCenter.getInstance().applyFoundation(foundationSetting.getId(), rgb, foundationSetting.getIntensityInfo().uiFoundationIntensityMode);
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableFoundation();
        }
    }

    /**
     * Applies a textured eyebrow from three triangles of the first mask, plus tattoo overlays. The
     * engine result is cached under the pattern id.
     */
    private final class EyebrowFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.EyebrowSetting eyeBrowMakeupItem = editCenter.getEyebrow();
            if (eyeBrowMakeupItem == null) {
                disable();
                return;
            }

            String patternGuid = eyeBrowMakeupItem.getPaletteId();
            if (TextUtils.isEmpty(patternGuid)) {
                disable();
                return;
            }

            patternGuid = eyeBrowMakeupItem.getPatternId();
            if (patternGuid == null) {
                throw new StylistException("patternGuid can't be null");
            }

            List<Mask> maskList = TemplateUtils.getMasks(patternGuid);
            if (maskList == null || maskList.size() < 1) {
                throw new StylistException("maskList can't be null or empty");
            }

            if (eyeBrowMakeupItem.getFirstColor() == null) {
                throw new StylistException("color can't be null");
            }

            YMKPrimitiveData.Pattern eyebrowPattern = TemplateUtils.getPattern(patternGuid);
            // The pattern must exist and support texture mode; a pattern without that support
            // throws rather than falling back.
            if (!eyebrowPattern.getTextureSupportedMode().isSupported()) {
                throw new StylistException("Eyebrow pattern isn't 3D.");
            }

            RgbColor rgb = new RgbColor();
            rgb.setRed(eyeBrowMakeupItem.getFirstColor().getRed());
            rgb.setGreen(eyeBrowMakeupItem.getFirstColor().getGreen());
            rgb.setBlue(eyeBrowMakeupItem.getFirstColor().getBlue());

            Mask currentMask = maskList.get(0);

            TrianglePoints firstTriangle = new TrianglePoints();
            TrianglePoints secondTriangle = new TrianglePoints();
            TrianglePoints thirdTriangle = new TrianglePoints();

            // Each triangle takes the lower-left, upper-left and upper-right points of the first
            // mask.
            setMaskPoints(firstTriangle, currentMask.getFirstTriangleLowerLeft(), currentMask.getFirstTriangleUpperLeft(), currentMask.getFirstTriangleUpperRight());
            setMaskPoints(secondTriangle, currentMask.getSecondTriangleLowerLeft(), currentMask.getSecondTriangleUpperLeft(), currentMask.getSecondTriangleUpperRight());
            setMaskPoints(thirdTriangle, currentMask.getThirdTriangleLowerLeft(), currentMask.getThirdTriangleUpperLeft(), currentMask.getThirdTriangleUpperRight());

            List<PanelDataCenter.TattooMask> tattooMasks = TemplateUtils.getTattooMasks(patternGuid);
            // Tattoos are registered before applyEyebrow runs, on both the cached and the uncached
            // path.
            applyTinyTattoos(tattooMasks);

            applyEyebrow(eyeBrowMakeupItem, patternGuid, maskList, rgb,
                                       firstTriangle, secondTriangle, thirdTriangle, tattooMasks,
                    eyebrowPattern.getEyebrowInfo().getEyebrowMode());
        }

        /**
         * On a hit, the engine gets a copy of the cached vector. On a miss, the background and
         * highlight masks of the first mask are loaded and the result is cached only when it is
         * non-null. No engine error code is checked here.
         */
        private void applyEyebrow(MakeupState.EyebrowSetting item, String eyeBrowGUID,
                                  List<Mask> masks, RgbColor browColor,
                                  TrianglePoints firstTriangle, TrianglePoints secondTriangle, TrianglePoints thirdTriangle,
                                  List<PanelDataCenter.TattooMask> tattooMasks,
                                  UIEyebrowMode mode) {
            if (eyebrowCache.get(eyeBrowGUID) != null) {
                FaceModelCacheVector resultCache = copyCache(eyebrowCache.get(eyeBrowGUID));
                BeautifierEditCenter.getInstance().applyEyebrowFromCache(item, browColor, resultCache, firstTriangle, secondTriangle, thirdTriangle, mode, tattooMasks.size());
            } else {
                Bitmap backgroundMask = BitmapUtils.getBitmap(AppContext.getContext(), masks.get(0).getBackgroundPath());
                Bitmap highlightMask = BitmapUtils.getBitmap(AppContext.getContext(), masks.get(0).getHighlightMaskPath());

                FaceModelCacheVector resultCache = BeautifierEditCenter.getInstance().applyEyebrow(item, browColor, backgroundMask, highlightMask, firstTriangle, secondTriangle, thirdTriangle, mode, tattooMasks.size());
                if (resultCache != null) {
                    eyebrowCache.put(eyeBrowGUID, resultCache);
                }
            }
        }

        /**
         * Fills the triangle in a fixed order: first lower-left, then upper-left, then
         * upper-right.
         */
        private void setMaskPoints(TrianglePoints outputTri, Point lowerLeft, Point upperLeft, Point upperRight) {
            FacePoint firstPoint = new FacePoint();
            firstPoint.setX(lowerLeft.x);
            firstPoint.setY(lowerLeft.y);

            FacePoint secondPoint = new FacePoint();
            secondPoint.setX(upperLeft.x);
            secondPoint.setY(upperLeft.y);

            FacePoint thirdPoint = new FacePoint();
            thirdPoint.setX(upperRight.x);
            thirdPoint.setY(upperRight.y);

            outputTri.setFirst(firstPoint);
            outputTri.setSecond(secondPoint);
            outputTri.setThird(thirdPoint);
        }

        private void applyTinyTattoos(List<PanelDataCenter.TattooMask> tattooMasks) {
            // Only three points are set: lower-left goes into the left-corner slot, upper-left
            // into left-upper, and lower-right into left-down. The right-corner slot stays as
            // constructed.
            if (tattooMasks == null || tattooMasks.size() < 1) return;
            for (int i = 0; i < tattooMasks.size(); i++) {
                MaskCornerPoints tattooMask8Point = new MaskCornerPoints();

                FacePoint lowerLeft = new FacePoint();
                lowerLeft.setX(tattooMasks.get(i).getLowerLeft().x);
                lowerLeft.setY(tattooMasks.get(i).getLowerLeft().y);

                FacePoint upperLeft = new FacePoint();
                upperLeft.setX(tattooMasks.get(i).getUpperLeft().x);
                upperLeft.setY(tattooMasks.get(i).getUpperLeft().y);

                FacePoint lowerRight = new FacePoint();
                lowerRight.setX(tattooMasks.get(i).getLowerRight().x);
                lowerRight.setY(tattooMasks.get(i).getLowerRight().y);

                tattooMask8Point.setLeftCorner(lowerLeft);
                tattooMask8Point.setLeftUpper(upperLeft);
                tattooMask8Point.setLeftDown(lowerRight);

                int colorIndex = tattooMasks.get(i).getColorIndex();
                Bitmap tattoo = BitmapUtils.getBitmap(AppContext.getContext(), tattooMasks.get(i).getPath());
                int blendMode = PanelDataCenter.TattooMask.toNativeBlendMode(tattooMasks.get(i).getBlendMode());

                if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.LEFT) {
                    BeautifierEditCenter.getInstance().addEyebrowLeftTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.RIGHT) {
                    BeautifierEditCenter.getInstance().addEyebrowRightTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                } else if (tattooMasks.get(i).getSide() == PanelDataCenter.TattooMask.TattooEyeShadowSide.BOTH) {
                    BeautifierEditCenter.getInstance().addEyebrowBothTattoo(colorIndex, blendMode, tattoo, tattooMask8Point);
                }
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableEyebrow();
        }
    }

    /**
     * Hair dye uses no masks and no cache. Colours, strengths and contrasts must be non-empty and
     * of equal length, and are sent as three parallel vectors.
     */
    private static final class HairDyeFeature extends MaskFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.HairDyeSetting hairdyeMakeupItem = editCenter.getHairDye();
            if (hairdyeMakeupItem == null) {
                disable();
                return;
            }
            List<YMKPrimitiveData.MakeupColor> colors = hairdyeMakeupItem.getColors();
            if (CollectionUtils.isEmpty(colors)
                    || CollectionUtils.isEmpty(hairdyeMakeupItem.getStrengths())
                    || CollectionUtils.isEmpty(hairdyeMakeupItem.getContrasts())) {
                throw new StylistException("makeupColors / strengths / contrasts can't be empty");
            }
            if (colors.size() != hairdyeMakeupItem.getStrengths().size()
                    || colors.size() != hairdyeMakeupItem.getContrasts().size()) {
                throw new StylistException("hairdye strengths / contrasts length doesn't sync with makeupColors");
            }

            // The mode is taken from the first colour in list order, whether or not the order is
            // reversed.
            UIHairDyeMode mode = colors.get(0).getHairDyeMode();

            IntVector strengths = new IntVector();
            IntVector contrasts = new IntVector();
            RgbColorVector color = new RgbColorVector();

            // Reversing reads all three lists from the end with one shared index, so colours [A,
            // B, C] are sent as C, B, A, each still paired with its own strength and contrast.
            if (hairdyeMakeupItem.isReversed()) {
                for (int i = colors.size() - 1; i >= 0; i--) {
                    addHairDye(hairdyeMakeupItem, colors, strengths, contrasts, color, i);
                }
            } else {
                for (int i = 0; i < colors.size(); i++) {
                    addHairDye(hairdyeMakeupItem, colors, strengths, contrasts, color, i);
                }
            }

            BeautifierEditCenter.getInstance().applyHairDye(strengths, contrasts, color, mode, hairdyeMakeupItem.getBlendMode(), hairdyeMakeupItem.getBlendStrength());
        }

        /**
         * Appends the colour, strength and contrast at the same index, which keeps the three
         * vectors aligned.
         */
        private static void addHairDye(MakeupState.HairDyeSetting hairdyeMakeupItem, List<YMKPrimitiveData.MakeupColor> colors, IntVector strengths, IntVector contrasts, RgbColorVector color, int i) {
            YMKPrimitiveData.MakeupColor c = colors.get(i);
            color.add(new RgbColor(c.getRed(), c.getGreen(), c.getBlue()));
            strengths.add(hairdyeMakeupItem.getStrengths().get(i));
            contrasts.add(hairdyeMakeupItem.getContrasts().get(i));
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableHairDye();
        }
    }

    /**
     * Applies face widgets (mustache templates) through configFaceWidget. It extends BaseFeature
     * directly but overrides disable, so a missing setting switches the widgets off.
     */
    private final class FaceWidgetFeature extends BaseFeature {

        @Override
        public void configure(BeautifierRequest request) {
            MakeupState editCenter = request.editCenter;
            MakeupState.FaceArtSetting faceWidgetMakeupItem = editCenter.getFaceArtExtra();
            if (faceWidgetMakeupItem == null) {
                disable();
                return;
            }

            String mstGuid = faceWidgetMakeupItem.getPatternId();
            if (TextUtils.isEmpty(mstGuid)) {
                disable();
                return;
            }

            // A non-empty pattern id with an empty guid list is treated as inconsistent data and
            // throws, rather than disabling.
            List<String> mstGuids = faceWidgetMakeupItem.getGuids();
            if (mstGuids.isEmpty()) {
                throw new StylistException("guid list can't be empty");
            }

            // The colour stored for the first guid serves every template, and its intensity
            // becomes the iris radius written into each tattoo colour.
            YMKPrimitiveData.MakeupColor mstMakeupItem = faceWidgetMakeupItem.getColor(mstGuids.get(0));

            int irisRadius = mstMakeupItem.getIntensity();

            if (!configFaceWidget(mstGuids, mstMakeupItem, irisRadius)) {
                throw new StylistException("config face widget failed");
            }
        }

        @Override
        public void disable() {
            BeautifierEditCenter.getInstance().disableFaceWidget();
        }
    }
}
