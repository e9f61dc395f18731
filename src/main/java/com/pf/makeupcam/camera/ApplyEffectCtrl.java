/*
 * Describes changes to the camera's makeup as Configuration objects and commits them to
 * CameraManager. Callers make one mode's configuration with ConfigurationBuilder, a removal with
 * clearConfiguration, or a whole look with LookConfigurationBuilder. The look builder turns each
 * look effect into EffectParams, asks the caller's functions for a payload and a SKU, and adds
 * clears for the modes the look leaves out. commit validates every part first, then sends the
 * parts to the camera one by one under ENGINE_LOCK and reports each to the result listener with
 * its index. SkuParams and EffectParams carry template and per-feature values through chainable
 * builders whose string and list setters turn null into empty values.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.renvivel.mcsdk.EffectConfig;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds the configurations that change the camera's effects and commits them to the camera
 * state ({@link CameraManager}), from which every frame is rendered.
 */
public final class ApplyEffectCtrl {

    /** The modes the camera can apply. */
    public static final Set<BeautyMode> SUPPORTED_MODES = ImmutableSet.of(
            BeautyMode.LIP_STICK, BeautyMode.LIP_LINER, BeautyMode.BLUSH, BeautyMode.SKIN_TONER,
            BeautyMode.EYE_SHADOW, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.EYE_BROW,
            BeautyMode.EYE_CONTACT, BeautyMode.FACE_CONTOUR, BeautyMode.HAIR_DYE, BeautyMode.FACE_ART,
            BeautyMode.SKIN_SMOOTHER, BeautyMode.FACE_RESHAPER, BeautyMode.EYE_ENLARGER);

    /** Modes whose whole state is one intensity, carried as an Integer payload. */
    static final Set<BeautyMode> INTENSITY_MODES = ImmutableSet.of(
            BeautyMode.SKIN_SMOOTHER, BeautyMode.FACE_RESHAPER, BeautyMode.EYE_ENLARGER);

    /** Held while the engine's models are used or released. */
    public static final ReentrantLock ENGINE_LOCK = new ReentrantLock();

    /**
     * Receives every committed part. It is fixed at construction, and the public constructor uses
     * the shared CameraManager instance.
     */
    private final CameraManager cameraManager;
    /**
     * Nullable and package-private. commit checks it once per part, so setting it to null stops
     * any further reports.
     */
    @Nullable
    ResultListener resultListener;

    public ApplyEffectCtrl() {
        this(CameraManager.getInstance());
    }

    /**
     * Package-private so a different CameraManager can be passed in instead of the singleton.
     */
    ApplyEffectCtrl(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setResultListener(@Nullable ResultListener listener) {
        resultListener = listener;
    }

    /** A builder for a configuration that applies the given mode. */
    public ConfigurationBuilder newConfiguration(@NonNull BeautyMode mode) {
        return new ConfigurationBuilder(mode);
    }

    /** A configuration that removes the given mode. */
    public Configuration clearConfiguration(@NonNull BeautyMode mode) {
        // The mode is not checked here; an unsupported mode makes the configuration fail isValid
        // when it is committed.
        Configuration configuration = new Configuration(mode);
        configuration.clear = true;
        return configuration;
    }

    /**
     * A builder for the configuration of a whole look: one configuration per supported effect of
     * the look, with the colours of the effect's palette, its payload from payloadFunction and its
     * SKU from skuFunction. Modes the look leaves out are cleared.
     */
    public LookConfigurationBuilder lookConfiguration(@NonNull YMKPrimitiveData.Look look,
                                                      @NonNull Function<EffectParams, Object> payloadFunction,
                                                      @NonNull Function<EffectParams, LookSku.Builder> skuFunction) {
        // LookConfigurationBuilder is an inner class, so the clears it adds come from this
        // controller's clearConfiguration.
        return new LookConfigurationBuilder(look, payloadFunction, skuFunction);
    }

    /**
     * Commits a configuration to the camera state and reports each part to the result listener.
     * Runs on the camera thread.
     *
     * @return the configuration
     */
    Configuration commit(@NonNull Configuration configuration) {
        // A composite is split into its parts, and any other configuration becomes a one-element
        // list, so both go through the same loop. Only the top level is split this way.
        List<Configuration> parts = configuration instanceof CompositeConfiguration
                ? ((CompositeConfiguration) configuration).getConfigurations()
                : Collections.singletonList(configuration);
        // The lock is held across validation and every update, so no other ENGINE_LOCK holder can
        // run between the parts of one commit. Because the lock is reentrant, a caller that
        // already holds it does not block.
        ENGINE_LOCK.lock();
        try {
            // Every part is validated before the first update. One invalid part throws
            // IllegalArgumentException before this commit has changed any camera state.
            for (Configuration part : parts) {
                if (!part.isValid()) {
                    throw new IllegalArgumentException("Invalid configuration: " + part);
                }
            }
            // Counts each part's position, whether or not a listener is set. For a plain
            // configuration the index is 0; for a composite it is 0, 1, 2 and so on in list order.
            int index = 0;
            for (Configuration part : parts) {
                // Parts are applied in list order. For a look built by LookConfigurationBuilder,
                // the applied modes come first and the clears after them.
                cameraManager.update(part);
                if (resultListener != null) {
                    // Each part gets its own notifier, pairing this controller with the part that
                    // was just sent to cameraManager.
                    ResultNotifier notifier = new ResultNotifier(this, part);
                    // run is called directly, so PendingCallback starts on the committing thread
                    // while ENGINE_LOCK is still held.
                    new PendingCallback(notifier, index).run();
                }
                index++;
            }
        } finally {
            ENGINE_LOCK.unlock();
        }
        // Logged after the lock is released, and only when the commit did not throw.
        Log.debug("ApplyEffectCtrl", "commit::" + configuration);
        // Returns the same object that was passed in, not a copy.
        return configuration;
    }

    /** Told about each committed configuration with its position in the commit. */
    public interface ResultListener {
        /**
         * index is the result's position among the parts of the commit, starting at 0.
         */
        void onResult(Configuration result, int index);
    }

    /** Carries one committed configuration to the result listener. */
    static final class ResultNotifier {
        final ApplyEffectCtrl outer;
        final Configuration result;

        ResultNotifier(ApplyEffectCtrl outer, Configuration result) {
            this.outer = outer;
            this.result = result;
        }
    }

    /** Runs an effect for a slot (see {@link EffectHandlerTask}). */
    public interface EffectHandler {
        void handleEffect(EffectParams effect, int index);
    }

    /** Takes the result of an effect for a slot (see {@link EffectResultTask}). */
    public interface EffectResultHandler {
        void handleResult(EffectParams effect, int index);
    }

    /** Takes an update of an effect for a slot (see {@link EffectUpdateTask}). */
    public interface EffectUpdateHandler {
        void handleUpdate(EffectParams effect, int index);
    }

    /**
     * One change to the camera effects: apply a mode with its item, colours, payload and
     * intensity, or clear it.
     */
    public static class Configuration {
        /**
         * Final. Every other field is filled in by the builders and clearConfiguration in this
         * class and read through the getters.
         */
        final BeautyMode mode;
        /**
         * True only for configurations made by clearConfiguration. ConfigurationBuilder.build
         * never sets it, and a clear skips the content checks in isValid.
         */
        boolean clear;
        /**
         * Guid fields start as an empty string, and the builder setters store null as an empty
         * string, so builder-made configurations never hold null guids.
         */
        String patternGuid = "";
        String paletteGuid = "";
        String skuSetGuid = "";
        String skuGuid = "";
        String skuItemGuid = "";
        /**
         * Empty by default. setColors stores an unmodifiable copy of the caller's list.
         */
        List<YMKPrimitiveData.Color> colors = Collections.emptyList();
        /**
         * Data that depends on the mode. isValid expects an Integer for the intensity modes and a
         * non-empty FaceContourPayload for face contour.
         */
        @Nullable
        Object payload;
        /**
         * 0 unless set. LookConfigurationBuilder takes it from the intensity of the palette's
         * first colour.
         */
        int intensity;

        Configuration(BeautyMode mode) {
            this.mode = mode;
        }

        public BeautyMode getMode() { return mode; }
        public boolean isClear() { return clear; }
        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSkuSetGuid() { return skuSetGuid; }
        public String getSkuGuid() { return skuGuid; }
        public String getSkuItemGuid() { return skuItemGuid; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }
        @Nullable
        public Object getPayload() { return payload; }
        public int getIntensity() { return intensity; }

        /**
         * A clear is valid for any supported mode. Intensity-only modes need an Integer payload,
         * face contour a non-empty contour payload, and every other mode at least one colour.
         */
        public boolean isValid() {
            // A null or unsupported mode is invalid even for a clear. BeautyMode.UNDEFINED, the
            // mode composites use, also fails here.
            if (mode == null || !SUPPORTED_MODES.contains(mode)) {
                return false;
            }
            if (clear) {
                return true;
            }
            // Checked before the colour rule, so intensity modes need no colours. For example,
            // SKIN_SMOOTHER with payload 60 passes, but with the String "60" it fails.
            if (INTENSITY_MODES.contains(mode)) {
                return payload instanceof Integer;
            }
            // Face contour is judged only by its payload; its colours are not checked.
            if (mode == BeautyMode.FACE_CONTOUR) {
                return payload instanceof FaceContourPayload && !((FaceContourPayload) payload).isEmpty();
            }
            // Any other supported mode, such as LIP_STICK, needs at least one colour, and its
            // payload is not checked.
            return !colors.isEmpty();
        }

        @Override
        public String toString() {
            // Shows only the number of colours, and leaves out skuSetGuid and payload.
            return "Configuration{mode=" + mode + ", clear=" + clear + ", patternGuid=" + patternGuid
                    + ", paletteGuid=" + paletteGuid + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid
                    + ", colors=" + colors.size() + ", intensity=" + intensity + '}';
        }
    }

    /**
     * Several configurations committed together, in order.
     */
    public static final class CompositeConfiguration extends Configuration {
        private final List<Configuration> configurations;

        /**
         * The parts are copied into an ImmutableList, so later changes to the caller's collection
         * have no effect. A null part makes copyOf throw.
         */
        public CompositeConfiguration(Collection<? extends Configuration> configurations) {
            // UNDEFINED is not in SUPPORTED_MODES, so the inherited isValid would always fail; the
            // override below checks the parts instead.
            super(BeautyMode.UNDEFINED);
            this.configurations = ImmutableList.copyOf(configurations);
        }

        public List<Configuration> getConfigurations() {
            return configurations;
        }

        @Override
        public boolean isValid() {
            // Valid when every part is valid. An empty composite is valid and commits nothing.
            for (Configuration configuration : configurations) {
                if (!configuration.isValid()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return "CompositeConfiguration" + configurations;
        }
    }

    /** Builds a {@link Configuration} for one mode. */
    public static final class ConfigurationBuilder {
        /**
         * The builder's working copy. build returns a new Configuration each time, so one builder
         * can produce several configurations, and later setter calls do not change one already
         * built.
         */
        private final Configuration configuration;

        ConfigurationBuilder(BeautyMode mode) {
            configuration = new Configuration(mode);
        }

        public ConfigurationBuilder setPatternGuid(String guid) {
            configuration.patternGuid = nonNull(guid);
            return this;
        }

        public ConfigurationBuilder setPaletteGuid(String guid) {
            configuration.paletteGuid = nonNull(guid);
            return this;
        }

        public ConfigurationBuilder setSkuSetGuid(String guid) {
            configuration.skuSetGuid = nonNull(guid);
            return this;
        }

        public ConfigurationBuilder setSkuGuid(String guid) {
            configuration.skuGuid = nonNull(guid);
            return this;
        }

        public ConfigurationBuilder setSkuItemGuid(String guid) {
            configuration.skuItemGuid = nonNull(guid);
            return this;
        }

        /**
         * Stores an unmodifiable copy, so the caller can change its list afterwards without
         * affecting the configuration. A null list becomes an empty one.
         */
        public ConfigurationBuilder setColors(List<YMKPrimitiveData.Color> colors) {
            configuration.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(colors));
            return this;
        }

        /**
         * Stored as given; only isValid checks whether it fits the mode.
         */
        public ConfigurationBuilder setPayload(@Nullable Object payload) {
            configuration.payload = payload;
            return this;
        }

        public ConfigurationBuilder setIntensity(int intensity) {
            configuration.intensity = intensity;
            return this;
        }

        /** The item this configuration applies, as the panel records it for the given slot. */
        public TemplateIds buildPanelState(int index) {
            // Shares the builder's current colour list instead of copying it. index is carried
            // along unchanged.
            return new TemplateIds(configuration.mode, configuration.patternGuid, configuration.paletteGuid,
                    configuration.colors, index);
        }

        /**
         * Copies each field into a new Configuration. clear stays false, so a builder never
         * produces a clear. The colour list and the payload are shared by reference; the colours
         * are the unmodifiable list made by setColors.
         */
        public Configuration build() {
            Configuration result = new Configuration(configuration.mode);
            result.patternGuid = configuration.patternGuid;
            result.paletteGuid = configuration.paletteGuid;
            result.skuSetGuid = configuration.skuSetGuid;
            result.skuGuid = configuration.skuGuid;
            result.skuItemGuid = configuration.skuItemGuid;
            result.colors = configuration.colors;
            result.payload = configuration.payload;
            result.intensity = configuration.intensity;
            return result;
        }

        private static String nonNull(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Builds the composite configuration of a look (see {@link #lookConfiguration}).
     */
    public final class LookConfigurationBuilder {
        private final YMKPrimitiveData.Look look;
        private final Function<EffectParams, Object> payloadFunction;
        private final Function<EffectParams, LookSku.Builder> skuFunction;

        LookConfigurationBuilder(YMKPrimitiveData.Look look, Function<EffectParams, Object> payloadFunction,
                                 Function<EffectParams, LookSku.Builder> skuFunction) {
            this.look = look;
            this.payloadFunction = payloadFunction;
            this.skuFunction = skuFunction;
        }

        /**
         * Walks the look's effects in order and builds at most one configuration per usable mode.
         * It then appends a clear for every non-intensity supported mode that got nothing.
         */
        public CompositeConfiguration build() {
            List<Configuration> configurations = new ArrayList<>();
            // Modes that already have a configuration. It keeps only the first usable effect of
            // each mode and decides which modes are cleared below.
            Set<BeautyMode> applied = new java.util.HashSet<>();
            for (YMKPrimitiveData.EffectMetadata effect : look.getEffects()) {
                BeautyMode mode = effect.getBeautyMode();
                // The first effect of a mode wins; modes the camera can't apply are skipped.
                if (!SUPPORTED_MODES.contains(mode) || INTENSITY_MODES.contains(mode) || applied.contains(mode)) {
                    // Intensity modes are skipped here and never cleared below, so committing a
                    // look leaves their state as it is.
                    continue;
                }
                String paletteGuid = effect.getPaletteGuid();
                // An effect without a palette guid gets no colours, so the palette is never looked
                // up and the effect is skipped below.
                List<YMKPrimitiveData.Color> colors = paletteGuid.isEmpty()
                        ? Collections.<YMKPrimitiveData.Color>emptyList()
                        : PanelDataCenter.getColors(TemplateUtils.getPalette(paletteGuid));
                // A skipped effect does not mark its mode as applied. A later effect of the same
                // mode can still be used, and when none is, the mode is cleared.
                if (colors.isEmpty()) {
                    Log.warn("ApplyEffectCtrl", "lookConfiguration::no colors, mode=" + mode + ", palette=" + paletteGuid);
                    continue;
                }
                // Each colour of the look's palette fills the slot of its index (eye shadow, lip liner).
                List<EyeShadowPayload.ColorEntry> colorEntries = new ArrayList<>();
                // Built from the same values as the eye shadow entries. Both lists are filled for
                // every mode, whether or not the mode uses them.
                List<LipLinerEffect.Liner> liners = new ArrayList<>();
                // Each entry gets i in two argument positions and the whole palette. For example,
                // a palette of three colours gives three entries with i = 0, 1 and 2.
                for (int i = 0; i < colors.size(); i++) {
                    colorEntries.add(new EyeShadowPayload.ColorEntry(effect.getPatternGuid(), paletteGuid, "", i, i, colors));
                    liners.add(new LipLinerEffect.Liner(effect.getPatternGuid(), paletteGuid, "", i, i, colors));
                }
                // These are the parameters the caller's functions see. The sku set, the sku item
                // and every per-feature value keep the builder's defaults.
                EffectParams.Builder paramsBuilder = new EffectParams.Builder()
                        .setBeautyMode(mode)
                        .setPatternGuid(effect.getPatternGuid())
                        .setPaletteGuid(paletteGuid)
                        .setSkuGuid(effect.getSkuGuid())
                        .setKey(EffectParams.keyOf(effect))
                        .setColorEntries(colorEntries);
                paramsBuilder.lipLiners(liners);
                EffectParams params = paramsBuilder.build();
                // skuFunction is called once for each effect that is used and must return a
                // builder. The guid of the built LookSku becomes the configuration's sku item
                // guid.
                LookSku sku = skuFunction.apply(params).build();
                // payloadFunction is called after skuFunction with the same params. The
                // configuration's sku guid is the effect's own guid, taken back from params.
                configurations.add(new ConfigurationBuilder(mode)
                        .setPatternGuid(effect.getPatternGuid())
                        .setPaletteGuid(paletteGuid)
                        .setColors(colors)
                        .setPayload(payloadFunction.apply(params))
                        .setIntensity(colors.get(0).getIntensity())
                        .setSkuGuid(params.getSkuGuid())
                        .setSkuItemGuid(sku.getSkuGuid())
                        .build());
                // Marked only after the configuration has been added, so only effects that
                // produced a part count as applied.
                applied.add(mode);
            }
            // Clears follow the iteration order of SUPPORTED_MODES, which is declaration order for
            // ImmutableSet.of. For example, a look with only LIP_STICK gives the lipstick part
            // followed by eleven clears.
            for (BeautyMode mode : SUPPORTED_MODES) {
                if (!applied.contains(mode) && !INTENSITY_MODES.contains(mode)) {
                    configurations.add(clearConfiguration(mode));
                }
            }
            // Every one of the twelve non-intensity supported modes appears exactly once, either
            // applied or cleared, so committing this sets all of them.
            return new CompositeConfiguration(configurations);
        }
    }

    /** The SKU a look effect comes from. */
    public static final class LookSku {
        private final String brand;
        private final String skuGuid;
        private final String mappedGuid;
        private final ItemSubType itemSubType;

        /**
         * Reachable only through Builder.build, so every field is non-null: the strings default to
         * an empty string and the sub type to ItemSubType.NONE.
         */
        LookSku(Builder builder) {
            brand = builder.brand;
            skuGuid = builder.skuGuid;
            mappedGuid = builder.mappedGuid;
            itemSubType = builder.itemSubType;
        }

        public String getBrand() { return brand; }
        public String getSkuGuid() { return skuGuid; }
        public String getMappedGuid() { return mappedGuid; }
        public ItemSubType getItemSubType() { return itemSubType; }

        public static final class Builder {
            final String brand;
            final String skuGuid;
            final String mappedGuid;
            final ItemSubType itemSubType;

            /**
             * Null arguments are replaced here, so nothing later in the chain needs a null check.
             */
            public Builder(String brand, String skuGuid, String mappedGuid, ItemSubType itemSubType) {
                this.brand = brand == null ? "" : brand;
                this.skuGuid = skuGuid == null ? "" : skuGuid;
                this.mappedGuid = mappedGuid == null ? "" : mappedGuid;
                this.itemSubType = itemSubType == null ? ItemSubType.NONE : itemSubType;
            }

            public LookSku build() {
                return new LookSku(this);
            }
        }
    }

    /** The item guids a panel records for an applied mode. */
    public static final class TemplateIds {
        public final BeautyMode mode;
        public final String patternGuid;
        public final String paletteGuid;
        public final List<YMKPrimitiveData.Color> colors;
        public final int index;

        /**
         * A plain holder; the colour list is kept exactly as passed, not copied.
         */
        public TemplateIds(BeautyMode mode, String patternGuid, String paletteGuid,
                           List<YMKPrimitiveData.Color> colors, int index) {
            this.mode = mode;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colors = colors;
            this.index = index;
        }
    }

    /** Settings of the SDK that the camera reads: the effect option, the effect config and the model path. */
    public static final class SdkSettings {
        /**
         * volatile, so a value written on one thread is seen by readers on other threads without
         * locking. The three fields are written and read separately, not as one snapshot.
         */
        public volatile int effectOption;
        @Nullable
        public volatile EffectConfig effectConfig;
        @Nullable
        public volatile String modelPath;

        public SdkSettings() {
        }
    }

    /** Which optional steps a still-photo pipeline runs. */
    public static final class PipelineOptions {
        /**
         * Both flags are false unless the two-argument constructor sets them.
         */
        public boolean enableBrightness;
        public boolean enableExposure;

        public PipelineOptions() {
        }

        public PipelineOptions(boolean enableBrightness, boolean enableExposure) {
            this.enableBrightness = enableBrightness;
            this.enableExposure = enableExposure;
        }
    }

    /**
     * The template parameters of a SKU item: mask curves, colour guids and intensities, contour
     * parts and lip liners.
     */
    public static class SkuParams {
        /**
         * Curve control values. They are 0 unless set, and are copied through unchanged.
         */
        final int aliasCurve0x;
        final int aliasCurve0y;
        final int aliasCurve1x;
        final int aliasCurve1y;
        final int aliasCurve2y;
        final int smoothCurve0x;
        final int smoothCurve0y;
        /**
         * Hair dye reads these three lists as colours, intensities and shines (see the hair dye
         * getters in EffectParams).
         */
        final List<String> colorGuids;
        final List<Integer> intensities;
        final List<Integer> colorIntensities;
        /**
         * alphaBlendMin defaults to 0 and alphaBlendMax to 1.
         */
        final float alphaBlendMin;
        final float alphaBlendMax;
        /**
         * May be null. The contour and highlight intensity getters return -1 when their part is
         * missing.
         */
        @Nullable
        final FaceContourEffect.Parameter highlight;
        @Nullable
        final FaceContourEffect.Parameter contour;
        final List<String> lipLinerRecords;
        /**
         * -1 means the palette sets no value; getLipLinerThickness and getLipLinerSmoothness keep
         * -1 as -1.
         */
        final float lineThickness;
        final float lineSmoothness;
        /**
         * thickness, smoothness and feather are 0 unless set, and are passed to LipLinerEffect by
         * getLipLinerStyle.
         */
        final float thickness;
        final float smoothness;
        final float feather;
        final List<LipLinerEffect.Liner> lipLiners;

        /**
         * The builder's lists are copied into ImmutableLists, so later edits to those lists do not
         * reach the params, and a list holding null makes construction throw.
         */
        SkuParams(Builder builder) {
            aliasCurve0x = builder.aliasCurve0x;
            aliasCurve0y = builder.aliasCurve0y;
            aliasCurve1x = builder.aliasCurve1x;
            aliasCurve1y = builder.aliasCurve1y;
            aliasCurve2y = builder.aliasCurve2y;
            smoothCurve0x = builder.smoothCurve0x;
            smoothCurve0y = builder.smoothCurve0y;
            colorGuids = ImmutableList.copyOf(builder.colorGuids);
            intensities = ImmutableList.copyOf(builder.intensities);
            colorIntensities = ImmutableList.copyOf(builder.colorIntensities);
            alphaBlendMin = builder.alphaBlendMin;
            alphaBlendMax = builder.alphaBlendMax;
            highlight = builder.highlight;
            contour = builder.contour;
            lipLinerRecords = ImmutableList.copyOf(builder.lipLinerRecords);
            lineThickness = builder.lineThickness;
            lineSmoothness = builder.lineSmoothness;
            thickness = builder.thickness;
            smoothness = builder.smoothness;
            feather = builder.feather;
            lipLiners = ImmutableList.copyOf(builder.lipLiners);
        }

        public int getAliasCurve0x() { return aliasCurve0x; }
        public int getAliasCurve0y() { return aliasCurve0y; }
        public int getAliasCurve1x() { return aliasCurve1x; }
        public int getAliasCurve1y() { return aliasCurve1y; }
        public int getAliasCurve2y() { return aliasCurve2y; }
        public int getSmoothCurve0x() { return smoothCurve0x; }
        public int getSmoothCurve0y() { return smoothCurve0y; }
        public List<String> getColorGuids() { return colorGuids; }
        public List<Integer> getIntensities() { return intensities; }
        public List<Integer> getColorIntensities() { return colorIntensities; }
        public float getAlphaBlendMin() { return alphaBlendMin; }
        public float getAlphaBlendMax() { return alphaBlendMax; }
        @Nullable
        public FaceContourEffect.Parameter getHighlight() { return highlight; }
        @Nullable
        public FaceContourEffect.Parameter getContour() { return contour; }
        public List<LipLinerEffect.Liner> getLipLiners() { return lipLiners; }

        /**
         * The fields are package-private so that the SkuParams constructor and
         * EffectParams.Builder can read them directly.
         */
        public static class Builder {
            int aliasCurve0x;
            int aliasCurve0y;
            int aliasCurve1x;
            int aliasCurve1y;
            int aliasCurve2y;
            int smoothCurve0x;
            int smoothCurve0y;
            List<String> colorGuids = Collections.emptyList();
            List<Integer> intensities = Collections.emptyList();
            List<Integer> colorIntensities = Collections.emptyList();
            float alphaBlendMin;
            float alphaBlendMax = 1F;
            @Nullable
            FaceContourEffect.Parameter highlight;
            @Nullable
            FaceContourEffect.Parameter contour;
            List<String> lipLinerRecords = Collections.emptyList();
            float lineThickness = -1F;
            float lineSmoothness = -1F;
            float thickness;
            float smoothness;
            float feather;
            List<LipLinerEffect.Liner> lipLiners = Collections.emptyList();

            public Builder() {
            }

            /**
             * Starts from existing params. The immutable lists are shared, not copied.
             */
            Builder(SkuParams params) {
                aliasCurve0x = params.aliasCurve0x;
                aliasCurve0y = params.aliasCurve0y;
                aliasCurve1x = params.aliasCurve1x;
                aliasCurve1y = params.aliasCurve1y;
                aliasCurve2y = params.aliasCurve2y;
                smoothCurve0x = params.smoothCurve0x;
                smoothCurve0y = params.smoothCurve0y;
                colorGuids = params.colorGuids;
                intensities = params.intensities;
                colorIntensities = params.colorIntensities;
                alphaBlendMin = params.alphaBlendMin;
                alphaBlendMax = params.alphaBlendMax;
                highlight = params.highlight;
                contour = params.contour;
                lipLinerRecords = params.lipLinerRecords;
                lineThickness = params.lineThickness;
                lineSmoothness = params.lineSmoothness;
                thickness = params.thickness;
                smoothness = params.smoothness;
                feather = params.feather;
                lipLiners = params.lipLiners;
            }

            public Builder aliasCurve0x(int value) { aliasCurve0x = value; return this; }
            public Builder aliasCurve0y(int value) { aliasCurve0y = value; return this; }
            public Builder aliasCurve1x(int value) { aliasCurve1x = value; return this; }
            public Builder aliasCurve1y(int value) { aliasCurve1y = value; return this; }
            public Builder aliasCurve2y(int value) { aliasCurve2y = value; return this; }
            public Builder smoothCurve0x(int value) { smoothCurve0x = value; return this; }
            public Builder smoothCurve0y(int value) { smoothCurve0y = value; return this; }

            /**
             * null becomes an empty list. A non-null list is kept by reference until build copies
             * it.
             */
            public Builder colorGuids(List<String> value) {
                colorGuids = value == null ? Collections.<String>emptyList() : value;
                return this;
            }

            public Builder intensities(List<Integer> value) {
                intensities = value == null ? Collections.<Integer>emptyList() : value;
                return this;
            }

            public Builder colorIntensities(List<Integer> value) {
                colorIntensities = value == null ? Collections.<Integer>emptyList() : value;
                return this;
            }

            public Builder alphaBlendMin(float value) { alphaBlendMin = value; return this; }
            public Builder alphaBlendMax(float value) { alphaBlendMax = value; return this; }

            public Builder highlight(@Nullable FaceContourEffect.Parameter value) { highlight = value; return this; }
            public Builder contour(@Nullable FaceContourEffect.Parameter value) { contour = value; return this; }

            public Builder lipLinerRecord(List<String> value) {
                lipLinerRecords = value == null ? Collections.<String>emptyList() : value;
                return this;
            }

            public Builder lineThickness(float value) { lineThickness = value; return this; }
            public Builder lineSmoothness(float value) { lineSmoothness = value; return this; }
            public Builder thickness(float value) { thickness = value; return this; }
            public Builder smoothness(float value) { smoothness = value; return this; }
            public Builder feather(float value) { feather = value; return this; }

            public Builder lipLiners(List<LipLinerEffect.Liner> value) {
                lipLiners = value == null ? Collections.<LipLinerEffect.Liner>emptyList() : value;
                return this;
            }
        }
    }

    /**
     * Everything needed to build one effect: the mode, the SKU and template item, the timing, and
     * the template parameters of {@link SkuParams}, with the per-feature values the payload data
     * classes take.
     */
    public static final class EffectParams extends SkuParams {
        private final BeautyMode beautyMode;
        private final String skuSetGuid;
        private final String skuGuid;
        private final String skuItemGuid;
        private final String paletteGuid;
        private final String patternGuid;
        private final String subPatternGuid;
        /**
         * LookConfigurationBuilder sets it from keyOf; otherwise it is an empty string.
         */
        private final String key;
        private final int duration;
        private final int transition;
        /**
         * getColorEntries and getEyeShadowColors both return this same list.
         */
        private final List<EyeShadowPayload.ColorEntry> colorEntries;
        private final String lipstickStyleGuid;
        private final int lipstickGloss;
        private final int lipstickShimmer;
        private final UIEyebrowMode eyebrowMode;
        private final int eyebrowCurvature;
        private final int eyebrowIntensity;
        private final int eyebrowThickness;
        private final int eyebrowDefinition;
        private final int eyebrowOffset;
        private final int eyebrowScale;
        private final int lipLinerOffsetX;
        private final int lipLinerOffsetY;
        private final int lipLinerMode;
        private final int hairDyeShine;
        private final int ombreRange;
        private final int ombreLineOffset;

        /**
         * The SkuParams part is filled from the same builder first, which is why
         * EffectParams.Builder extends SkuParams.Builder.
         */
        EffectParams(Builder builder) {
            super(builder);
            beautyMode = builder.beautyMode;
            skuSetGuid = builder.skuSetGuid;
            skuGuid = builder.skuGuid;
            skuItemGuid = builder.skuItemGuid;
            paletteGuid = builder.paletteGuid;
            patternGuid = builder.patternGuid;
            subPatternGuid = builder.subPatternGuid;
            key = builder.key;
            duration = builder.duration;
            transition = builder.transition;
            colorEntries = ImmutableList.copyOf(builder.colorEntries);
            lipstickStyleGuid = builder.lipstickStyleGuid;
            lipstickGloss = builder.lipstickGloss;
            lipstickShimmer = builder.lipstickShimmer;
            eyebrowMode = builder.eyebrowMode;
            eyebrowCurvature = builder.eyebrowCurvature;
            eyebrowIntensity = builder.eyebrowIntensity;
            eyebrowThickness = builder.eyebrowThickness;
            eyebrowDefinition = builder.eyebrowDefinition;
            eyebrowOffset = builder.eyebrowOffset;
            eyebrowScale = builder.eyebrowScale;
            lipLinerOffsetX = builder.lipLinerOffsetX;
            lipLinerOffsetY = builder.lipLinerOffsetY;
            lipLinerMode = builder.lipLinerMode;
            hairDyeShine = builder.hairDyeShine;
            ombreRange = builder.ombreRange;
            ombreLineOffset = builder.ombreLineOffset;
        }

        /** The key a look effect is known by: its mode, pattern and first palette. */
        public static String keyOf(YMKPrimitiveData.LookEffect effect) {
            // A null or empty palette list leaves the third part empty. The mode enters the key
            // through its toString; for example, a mode printing as LIP_STICK with pattern p1 and
            // palettes [a, b] gives LIP_STICK:p1:a.
            List<String> palettes = effect.getPaletteGuids();
            String palette = palettes == null || palettes.isEmpty() ? "" : palettes.get(0);
            return effect.getBeautyMode() + ":" + effect.getPatternGuid() + ":" + palette;
        }

        public BeautyMode getBeautyMode() { return beautyMode; }
        public String getSkuSetGuid() { return skuSetGuid; }
        public String getSkuGuid() { return skuGuid; }
        public String getSkuItemGuid() { return skuItemGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getPatternGuid() { return patternGuid; }
        public String getSubPatternGuid() { return subPatternGuid; }
        public String getKey() { return key; }
        public int getDuration() { return duration; }
        public int getTransition() { return transition; }
        public List<EyeShadowPayload.ColorEntry> getColorEntries() { return colorEntries; }

        public String getLipstickStyleGuid() { return lipstickStyleGuid; }
        public int getLipstickGloss() { return lipstickGloss; }
        public int getLipstickShimmer() { return lipstickShimmer; }

        public UIEyebrowMode getEyebrowMode() { return eyebrowMode; }
        public int getEyebrowCurvature() { return eyebrowCurvature; }
        public int getEyebrowIntensity() { return eyebrowIntensity; }
        public int getEyebrowThickness() { return eyebrowThickness; }
        public int getEyebrowDefinition() { return eyebrowDefinition; }
        public int getEyebrowOffset() { return eyebrowOffset; }
        public int getEyebrowScale() { return eyebrowScale; }

        public List<EyeShadowPayload.ColorEntry> getEyeShadowColors() { return colorEntries; }

        /** The contour parts as one effect. */
        public FaceContourEffect getFaceShape() { return new FaceContourEffect(highlight, contour); }
        /**
         * -1 when the part is missing, otherwise that part's own intensity.
         */
        public int getContourIntensity() { return contour == null ? -1 : contour.getIntensity(); }
        public int getHighlightIntensity() { return highlight == null ? -1 : highlight.getIntensity(); }

        /** The lip liner style: its liners, records and line shape. */
        public LipLinerEffect getLipLinerStyle() {
            // Makes a new LipLinerEffect on every call from the stored liners, records and line
            // shape.
            return new LipLinerEffect(lipLiners, lipLinerRecords, thickness, smoothness, feather);
        }

        /** The line thickness the palette sets, -1 when it sets none. */
        public int getLipLinerThickness() { return lineThickness < 0 ? -1 : Math.round(lineThickness); }

        /** The line smoothness the palette sets, -1 when it sets none. */
        public int getLipLinerSmoothness() { return lineSmoothness < 0 ? -1 : Math.round(lineSmoothness); }

        /**
         * The intensity of the first liner's chosen colour. It is 0 when there are no liners or
         * the colour index is outside that liner's colours; for example, index 2 with two colours
         * gives 0.
         */
        public int getLipLinerIntensity() {
            if (lipLiners.isEmpty()) {
                return 0;
            }
            LipLinerEffect.Liner liner = lipLiners.get(0);
            int index = liner.getColorIndex();
            return index >= 0 && index < liner.getColors().size() ? liner.getColors().get(index).getIntensity() : 0;
        }

        public int getLipLinerOffsetX() { return lipLinerOffsetX; }
        public int getLipLinerOffsetY() { return lipLinerOffsetY; }
        public int getLipLinerMode() { return lipLinerMode; }

        /**
         * Hair dye reuses the inherited SkuParams lists instead of fields of its own.
         */
        public List<String> getHairDyeColors() { return colorGuids; }
        public List<Integer> getHairDyeColorIntensities() { return intensities; }
        public List<Integer> getHairDyeColorShines() { return colorIntensities; }
        /**
         * The first intensity stands for the whole dye; 0 when the list is empty.
         */
        public int getHairDyeIntensity() { return intensities.isEmpty() ? 0 : intensities.get(0); }
        public int getHairDyeShine() { return hairDyeShine; }
        public int getOmbreRange() { return ombreRange; }
        public int getOmbreLineOffset() { return ombreLineOffset; }

        @Override
        public String toString() {
            // Shows only the mode, the sku and item guids, the palette and the pattern.
            return "EffectParams{beautyMode=" + beautyMode + ", skuGuid=" + skuGuid + ", skuItemGuid=" + skuItemGuid
                    + ", paletteGuid=" + paletteGuid + ", patternGuid=" + patternGuid + '}';
        }

        /**
         * Defaults are mode UNDEFINED, every string empty, eyebrow mode EYEBROW_ART_MODE, every
         * int 0 and every list empty.
         */
        public static final class Builder extends SkuParams.Builder {
            BeautyMode beautyMode = BeautyMode.UNDEFINED;
            String skuSetGuid = "";
            String skuGuid = "";
            String skuItemGuid = "";
            String paletteGuid = "";
            String patternGuid = "";
            String subPatternGuid = "";
            String key = "";
            int duration;
            int transition;
            List<EyeShadowPayload.ColorEntry> colorEntries = Collections.emptyList();
            String lipstickStyleGuid = "";
            int lipstickGloss;
            int lipstickShimmer;
            UIEyebrowMode eyebrowMode = UIEyebrowMode.EYEBROW_ART_MODE;
            int eyebrowCurvature;
            int eyebrowIntensity;
            int eyebrowThickness;
            int eyebrowDefinition;
            int eyebrowOffset;
            int eyebrowScale;
            int lipLinerOffsetX;
            int lipLinerOffsetY;
            int lipLinerMode;
            int hairDyeShine;
            int ombreRange;
            int ombreLineOffset;

            public Builder() {
            }

            /** Starts from the values of the given parameters. */
            public Builder(EffectParams params) {
                // super copies the SkuParams part, and the lines below copy the effect fields, so
                // the new builder reproduces the given params exactly.
                super(params);
                beautyMode = params.beautyMode;
                skuSetGuid = params.skuSetGuid;
                skuGuid = params.skuGuid;
                skuItemGuid = params.skuItemGuid;
                paletteGuid = params.paletteGuid;
                patternGuid = params.patternGuid;
                subPatternGuid = params.subPatternGuid;
                key = params.key;
                duration = params.duration;
                transition = params.transition;
                colorEntries = params.colorEntries;
                lipstickStyleGuid = params.lipstickStyleGuid;
                lipstickGloss = params.lipstickGloss;
                lipstickShimmer = params.lipstickShimmer;
                eyebrowMode = params.eyebrowMode;
                eyebrowCurvature = params.eyebrowCurvature;
                eyebrowIntensity = params.eyebrowIntensity;
                eyebrowThickness = params.eyebrowThickness;
                eyebrowDefinition = params.eyebrowDefinition;
                eyebrowOffset = params.eyebrowOffset;
                eyebrowScale = params.eyebrowScale;
                lipLinerOffsetX = params.lipLinerOffsetX;
                lipLinerOffsetY = params.lipLinerOffsetY;
                lipLinerMode = params.lipLinerMode;
                hairDyeShine = params.hairDyeShine;
                ombreRange = params.ombreRange;
                ombreLineOffset = params.ombreLineOffset;
            }

            /**
             * setBeautyMode and setEyebrowMode store null as given; the string setters below turn
             * null into an empty string.
             */
            public Builder setBeautyMode(BeautyMode value) { beautyMode = value; return this; }
            public Builder setSkuSetGuid(String value) { skuSetGuid = nonNull(value); return this; }
            public Builder setSkuGuid(String value) { skuGuid = nonNull(value); return this; }
            public Builder setSkuItemGuid(String value) { skuItemGuid = nonNull(value); return this; }
            public Builder setPaletteGuid(String value) { paletteGuid = nonNull(value); return this; }
            public Builder setPatternGuid(String value) { patternGuid = nonNull(value); return this; }
            public Builder setSubPatternGuid(String value) { subPatternGuid = nonNull(value); return this; }
            public Builder setKey(String value) { key = nonNull(value); return this; }
            public Builder setDuration(int value) { duration = value; return this; }
            public Builder setTransition(int value) { transition = value; return this; }

            /**
             * null becomes an empty list; build copies the list into an ImmutableList.
             */
            public Builder setColorEntries(List<EyeShadowPayload.ColorEntry> value) {
                colorEntries = value == null ? Collections.<EyeShadowPayload.ColorEntry>emptyList() : value;
                return this;
            }

            public Builder setLipstickStyleGuid(String value) { lipstickStyleGuid = nonNull(value); return this; }
            public Builder setLipstickGloss(int value) { lipstickGloss = value; return this; }
            public Builder setLipstickShimmer(int value) { lipstickShimmer = value; return this; }
            public Builder setEyebrowMode(UIEyebrowMode value) { eyebrowMode = value; return this; }
            public Builder setEyebrowCurvature(int value) { eyebrowCurvature = value; return this; }
            public Builder setEyebrowIntensity(int value) { eyebrowIntensity = value; return this; }
            public Builder setEyebrowThickness(int value) { eyebrowThickness = value; return this; }
            public Builder setEyebrowDefinition(int value) { eyebrowDefinition = value; return this; }
            public Builder setEyebrowOffset(int value) { eyebrowOffset = value; return this; }
            public Builder setEyebrowScale(int value) { eyebrowScale = value; return this; }
            /**
             * Sets both lip liner offsets in one call.
             */
            public Builder setLipLinerOffset(int x, int y) { lipLinerOffsetX = x; lipLinerOffsetY = y; return this; }
            public Builder setLipLinerMode(int value) { lipLinerMode = value; return this; }
            public Builder setHairDyeShine(int value) { hairDyeShine = value; return this; }
            /**
             * Sets the ombre range and the line offset together.
             */
            public Builder setOmbre(int range, int lineOffset) { ombreRange = range; ombreLineOffset = lineOffset; return this; }

            public EffectParams build() {
                return new EffectParams(this);
            }

            private static String nonNull(String value) {
                return value == null ? "" : value;
            }
        }
    }
}
