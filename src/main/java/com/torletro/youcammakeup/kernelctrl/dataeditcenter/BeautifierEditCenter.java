/*
 * Keeps the still-photo edit state behind one lock: colour layers keyed by feature name,
 * per-feature tattoo lists, adjustment values and a mask cache keyed by generated strings. Each
 * apply call either caches new mask bitmaps and returns their keys, or, in its FromCache form,
 * takes keys from an earlier call and first checks that every one is still cached. Each public
 * instance method is synchronized on the singleton, and most record their outcome in lastError,
 * which callers read through getLastError afterwards. render copies the session photo's pixels,
 * blends every layer's colours in the order the layers were added, then smooths the skin.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.FaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.FaceTattooColor;
import com.torletro.youcammakeup.jniproxy.IntVector;
import com.torletro.youcammakeup.jniproxy.MaskCornerPoints;
import com.torletro.youcammakeup.jniproxy.RgbColor;
import com.torletro.youcammakeup.jniproxy.RgbColorVector;
import com.torletro.youcammakeup.jniproxy.TrianglePoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.UIVenus;
import com.torletro.youcammakeup.jniproxy.VN_LipStick_Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The still-photo edit state the {@link com.torletro.youcammakeup.kernelctrl.Stylist} configures:
 * the photo adjustments, one colour layer per makeup feature (with its masks and tattoos) and the
 * mask images the engine keeps as caches. {@link #render()} draws the layers onto the session's
 * photo through the engine.
 */
public final class BeautifierEditCenter {

    /** The result of the last engine call. */
    public enum BeautifierErrorCode {
        /**
         * A successful setLayer, cacheMasks, disable or setAdjustment resets lastError to NONE,
         * while a successful addTattoo leaves it as it was.
         */
        NONE,
        INVALID_PARAMETER,
        /**
         * Set by checkCache when a FromCache call passes a key that is not in maskCache, for
         * example after release cleared the cache.
         */
        CACHE_NOT_FOUND,
        /**
         * Only render sets this.
         */
        NO_SESSION
    }

    /** The eye a mask or tattoo is for. */
    public enum EyeShadowSide {
        /**
         * applyImages tags every face art and face widget image with BOTH.
         */
        BOTH,
        LEFT,
        RIGHT
    }

    /** One makeup layer: its colours, their strengths (0..100) and the masks that shape it. */
    static final class Layer {
        final int id;
        final List<Integer> colors;
        final List<Integer> strengths;
        final List<String> maskKeys;

        Layer(int id, List<Integer> colors, List<Integer> strengths, List<String> maskKeys) {
            this.id = id;
            // Each list is copied into an unmodifiable one, so later changes to the caller's lists
            // do not alter a stored layer.
            this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
            this.strengths = Collections.unmodifiableList(new ArrayList<>(strengths));
            this.maskKeys = Collections.unmodifiableList(new ArrayList<>(maskKeys));
        }
    }

    /** A tattoo image placed over a feature. */
    static final class Tattoo {
        final EyeShadowSide side;
        /**
         * "upper" or "lower" for eye liner, the cache key for face art and widget images, and
         * empty for the other features.
         */
        final String position;
        final int colorIndex;
        final int blendMode;
        final Bitmap image;
        final MaskCornerPoints corners;

        Tattoo(EyeShadowSide side, String position, int colorIndex, int blendMode, Bitmap image, MaskCornerPoints corners) {
            this.side = side;
            this.position = position;
            this.colorIndex = colorIndex;
            this.blendMode = blendMode;
            this.image = image;
            this.corners = corners;
        }
    }

    /**
     * Used where a layer has more colours than strengths, and as the fixed strength of double
     * eyelid, eye lash and foundation layers.
     */
    private static final int DEFAULT_STRENGTH = 50;

    /**
     * The class loader builds INSTANCE once, on the first getInstance call, with no extra locking.
     */
    private static final class Holder {
        static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();
    }

    /**
     * A LinkedHashMap so that render blends in insertion order; replacing a feature's layer with
     * put keeps its old place, while disable followed by a new apply moves it to the end.
     */
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    /**
     * Tattoos accumulate here; setting a layer does not clear them, only disable, release or
     * applyImages does.
     */
    private final Map<String, List<Tattoo>> tattoos = new LinkedHashMap<>();
    /**
     * "sharpen" and "tone" are stored as 1 or 0 beside the numeric adjustments; render reads the
     * "smooth" entry.
     */
    private final Map<String, Integer> adjustments = new LinkedHashMap<>();
    /**
     * Keys are removed only when release clears the whole map, so keys returned by apply calls
     * stay usable until then.
     */
    private final Map<String, Bitmap> maskCache = new LinkedHashMap<>();
    @Nullable
    private BeautifierSession session;
    private BeautifierErrorCode lastError = BeautifierErrorCode.NONE;
    /**
     * While false, applyFaceArt still caches its images but leaves the current face art tattoos in
     * place.
     */
    private boolean faceArtActive = true;
    /**
     * Incremented before each generated key, so the first key is "feature#1"; it is shared by all
     * features and not reset by release, so keys stay distinct across sessions.
     */
    private int cacheSerial;

    private BeautifierEditCenter() {
    }

    public static BeautifierEditCenter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Only swaps the photo: layers, tattoos and cached masks remain and are drawn onto the new
     * session's photo by the next render.
     */
    public synchronized void setSession(@Nullable BeautifierSession session) {
        this.session = session;
    }

    @Nullable
    public synchronized BeautifierSession getSession() {
        return session;
    }

    /**
     * A value read after a call may already reflect another thread's later call, because the two
     * calls take the lock separately.
     */
    public synchronized BeautifierErrorCode getLastError() {
        return lastError;
    }

    /** Forgets the session, every layer, tattoo, adjustment and cached mask. */
    public synchronized void release() {
        // cacheSerial and faceArtActive keep their values.
        session = null;
        layers.clear();
        tattoos.clear();
        adjustments.clear();
        maskCache.clear();
        lastError = BeautifierErrorCode.NONE;
    }

    /** Whether a feature's layer is applied. */
    public synchronized boolean isApplied(String feature) {
        // A feature that has only tattoos, such as face art after applyImages removed its layer,
        // reports false.
        return layers.containsKey(feature);
    }

    /** The value an adjustment is set to, or null. */
    @Nullable
    public synchronized Integer getAdjustment(String name) {
        // Null when the adjustment was never set or after release; a disabled smooth reports 0.
        return adjustments.get(name);
    }

    // ---- rendering ----

    /**
     * The session photo with the applied layers drawn on its face (skin smoothing last). Sets
     * NO_SESSION and returns null without a session.
     */
    @Nullable
    public synchronized Bitmap render() {
        // Leaves the layers untouched, so a render after a new session is set draws them all.
        if (session == null) {
            lastError = BeautifierErrorCode.NO_SESSION;
            return null;
        }
        Bitmap image = session.getImage();
        int width = image.getWidth();
        int height = image.getHeight();
        // One int per pixel, e.g. a 4000 x 3000 photo needs 12,000,000 entries, about 48 MB.
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (Layer layer : layers.values()) {
            for (int i = 0; i < layer.colors.size(); i++) {
                // A layer with fewer strengths than colours uses 50 for the rest, e.g. colours [a,
                // b] with strengths [80] blend a at 80 and b at 50.
                int strength = i < layer.strengths.size() ? layer.strengths.get(i) : DEFAULT_STRENGTH;
                // Each call changes the pixel array in place; its boolean result is not checked,
                // so one colour the engine could not draw does not stop the others.
                UIVenus.blendColor(pixels, width, height, session.getFace(), layer.colors.get(i), strength);
            }
        }
        // Smoothing runs after every colour layer; a missing or 0 value, as setSmooth(40, false)
        // stores, skips it.
        Integer smooth = adjustments.get("smooth");
        if (smooth != null && smooth > 0) {
            UIVenus.smoothSkin(pixels, width, height, session.getFace(), smooth);
        }
        // NONE is recorded even when the engine drew nothing.
        lastError = BeautifierErrorCode.NONE;
        // A new ARGB_8888 bitmap is returned; the session's photo itself is left unchanged.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    // ---- helpers ----

    private void setLayer(String feature, int id, List<Integer> colors, List<Integer> strengths, List<String> maskKeys) {
        // An empty colour list keeps any existing layer for the feature and only records
        // INVALID_PARAMETER.
        if (colors.isEmpty()) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            Log.warn("BeautifierEditCenter", feature + ": no colour");
            return;
        }
        // Replaces the feature's previous layer whole; strengths and mask keys are not merged with
        // the old ones.
        layers.put(feature, new Layer(id, colors, strengths, maskKeys));
        lastError = BeautifierErrorCode.NONE;
    }

    /**
     * Drops the layer and the tattoos but keeps the cached masks, so a later FromCache call can
     * restore the feature with the same keys.
     */
    private void disable(String feature) {
        layers.remove(feature);
        tattoos.remove(feature);
        lastError = BeautifierErrorCode.NONE;
    }

    private static List<Integer> colorsOf(RgbColorVector vector) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            // toArgb forces alpha to 0xFF.
            colors.add(vector.get(i).toArgb());
        }
        return colors;
    }

    private static List<Integer> valuesOf(IntVector vector) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < vector.size(); i++) {
            values.add(vector.get(i));
        }
        return values;
    }

    /**
     * A null vector gives an empty list, which checkCache accepts.
     */
    private static List<String> keysOf(@Nullable FaceModelCacheVector vector) {
        List<String> keys = new ArrayList<>();
        if (vector != null) {
            for (int i = 0; i < vector.size(); i++) {
                keys.add(vector.get(i));
            }
        }
        return keys;
    }

    /** Keeps the masks as engine caches and returns their keys. Sets INVALID_PARAMETER when there are none. */
    private FaceModelCacheVector cacheMasks(String feature, List<Bitmap> masks) {
        FaceModelCacheVector keys = new FaceModelCacheVector();
        // On failure an empty vector comes back, so callers test lastError rather than the vector.
        if (masks == null || masks.isEmpty()) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return keys;
        }
        for (Bitmap mask : masks) {
            // Keys look like "eye_shadow#7"; two masks in one call get consecutive numbers, e.g.
            // #7 and #8.
            String key = feature + "#" + (++cacheSerial);
            maskCache.put(key, mask);
            keys.add(key);
        }
        lastError = BeautifierErrorCode.NONE;
        return keys;
    }

    /** Whether every cache key names a kept mask; sets CACHE_NOT_FOUND otherwise. */
    private boolean checkCache(List<String> keys) {
        // An empty key list passes; on success lastError is left for setLayer to reset.
        for (String key : keys) {
            if (!maskCache.containsKey(key)) {
                lastError = BeautifierErrorCode.CACHE_NOT_FOUND;
                return false;
            }
        }
        return true;
    }

    private void addTattoo(String feature, EyeShadowSide side, String position, int colorIndex, int blendMode,
                           @Nullable Bitmap image, MaskCornerPoints corners) {
        // A null image records INVALID_PARAMETER, while success leaves lastError untouched, so it
        // may still show an earlier call's error.
        if (image == null) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return;
        }
        // The feature's list is created on first use; adding the same tattoo twice keeps two
        // entries.
        List<Tattoo> list = tattoos.get(feature);
        if (list == null) {
            list = new ArrayList<>();
            tattoos.put(feature, list);
        }
        list.add(new Tattoo(side, position, colorIndex, blendMode, image, corners));
    }

    private void setAdjustment(String name, int value) {
        // A later value overwrites an earlier one; disable calls leave adjustments alone, and only
        // release clears them.
        adjustments.put(name, value);
        lastError = BeautifierErrorCode.NONE;
    }

    // ---- photo adjustments ----

    public synchronized void setBrightness(int value) { setAdjustment("brightness", value); }
    public synchronized void setWhiten(int value) { setAdjustment("whiten", value); }
    public synchronized void setExposure(int value) { setAdjustment("exposure", value); }
    public synchronized void setContrast(int value) { setAdjustment("contrast", value); }
    public synchronized void setSaturation(int value) { setAdjustment("saturation", value); }
    /**
     * Booleans are stored as 1 or 0 in the same map as the numeric adjustments.
     */
    public synchronized void setSharpen(boolean enabled) { setAdjustment("sharpen", enabled ? 1 : 0); }
    public synchronized void setTone(boolean enabled) { setAdjustment("tone", enabled ? 1 : 0); }
    public synchronized void setBlur(int value) { setAdjustment("blur", value); }
    public synchronized void setSlim(int value) { setAdjustment("slim", value); }

    /**
     * Disabled smoothing is stored as 0 rather than removed.
     */
    public synchronized void setSmooth(int value, boolean enabled) {
        setAdjustment("smooth", enabled ? value : 0);
    }

    // ---- face art ----

    public synchronized void setFaceArtActive(boolean active) {
        faceArtActive = active;
    }

    public synchronized void applyFaceArt(Map<String, String> images, List<String> guids, List<Bitmap> bitmaps,
                                          List<Point> positions, List<FaceTattooColor> colors, List<Boolean> flips) {
        // The feature name "face_art" is the one applyImages checks against faceArtActive.
        applyImages("face_art", guids, bitmaps, positions);
    }

    public synchronized void applyFaceWidget(Map<String, String> images, List<String> guids, List<Bitmap> bitmaps,
                                             List<Point> positions, List<FaceTattooColor> colors, List<Boolean> flips) {
        applyImages("face_widget", guids, bitmaps, positions);
    }

    private void applyImages(String feature, List<String> guids, List<Bitmap> bitmaps, List<Point> positions) {
        // Bitmaps and positions must be non-null and of equal length; guids may be null or
        // shorter.
        if (bitmaps == null || positions == null || bitmaps.size() != positions.size()) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return;
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            // A guid at index i names the key, e.g. "face_art#g1"; past the end of guids the next
            // cacheSerial is used, and a repeated guid overwrites the bitmap cached under that
            // key.
            String key = feature + "#" + (guids != null && i < guids.size() ? guids.get(i) : String.valueOf(++cacheSerial));
            maskCache.put(key, bitmaps.get(i));
            keys.add(key);
        }
        // Inactive face art keeps the new images cached but leaves the tattoos already set; face
        // widgets ignore this flag.
        if (!faceArtActive && "face_art".equals(feature)) {
            lastError = BeautifierErrorCode.NONE;
            return;
        }
        // The new image set replaces the feature's tattoos and any colour layer instead of adding
        // to them.
        tattoos.remove(feature);
        layers.remove(feature);
        for (String key : keys) {
            // Each image becomes a BOTH tattoo whose position is its cache key, with colour index
            // and blend mode 0 and empty corner points.
            addTattoo(feature, EyeShadowSide.BOTH, key, 0, 0, maskCache.get(key), new MaskCornerPoints());
        }
        lastError = BeautifierErrorCode.NONE;
    }

    public synchronized void disableFaceArt() { disable("face_art"); }
    public synchronized void disableFaceWidget() { disable("face_widget"); }

    // ---- eye shadow ----

    public synchronized void addEyeShadowLeftTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        // The left, right and both variants differ only in the side stored; eye shadow tattoos
        // have an empty position, unlike eye liner ones.
        addTattoo("eye_shadow", EyeShadowSide.LEFT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeShadowRightTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_shadow", EyeShadowSide.RIGHT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeShadowBothTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_shadow", EyeShadowSide.BOTH, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void applyEyeShadowFromCache(IntVector opacities, IntVector contrasts, RgbColorVector colors,
                                                     IntVector sides, FaceModelCacheVector cache, MaskCornerPoints corners,
                                                     String patternGuid, int tattooCount) {
        // Uses keys from an earlier applyEyeShadow; if any is gone, CACHE_NOT_FOUND is recorded
        // and the current layer stays.
        List<String> keys = keysOf(cache);
        if (checkCache(keys)) {
            // Opacities serve as the per-colour strengths, so colours past the end of the opacity
            // list blend at 50.
            setLayer("eye_shadow", 0, colorsOf(colors), valuesOf(opacities), keys);
        }
    }

    public synchronized FaceModelCacheVector applyEyeShadow(IntVector opacities, IntVector contrasts, RgbColorVector colors,
                                                            IntVector sides, List<Bitmap> masks, MaskCornerPoints corners,
                                                            String patternGuid, int tattooCount) {
        // The masks are cached first; with none, INVALID_PARAMETER is recorded, an empty vector is
        // returned and the existing layer stays.
        FaceModelCacheVector cache = cacheMasks("eye_shadow", masks);
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("eye_shadow", 0, colorsOf(colors), valuesOf(opacities), keysOf(cache));
        }
        // The caller keeps this vector to pass to applyEyeShadowFromCache later.
        return cache;
    }

    /**
     * The eye shadow masks stay cached, so applyEyeShadowFromCache can bring the layer back with
     * the same keys.
     */
    public synchronized void disableEyeShadow() { disable("eye_shadow"); }

    public synchronized void addEyeShadowSideLeftTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_shadow_side", EyeShadowSide.LEFT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeShadowSideRightTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_shadow_side", EyeShadowSide.RIGHT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeShadowSideBothTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_shadow_side", EyeShadowSide.BOTH, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void applyEyeShadowSideFromCache(int id, RgbColor color, FaceModelCacheVector cache,
                                                         MaskCornerPoints corners, String patternGuid, int intensity) {
        List<String> keys = keysOf(cache);
        if (checkCache(keys)) {
            // The layer holds a single colour at the given intensity.
            setLayer("eye_shadow_side", id, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keys);
        }
    }

    public synchronized FaceModelCacheVector applyEyeShadowSide(int id, RgbColor color, List<Bitmap> masks,
                                                                MaskCornerPoints corners, String patternGuid, int intensity) {
        FaceModelCacheVector cache = cacheMasks("eye_shadow_side", masks);
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("eye_shadow_side", id, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keysOf(cache));
        }
        return cache;
    }

    public synchronized void disableEyeShadowSide() { disable("eye_shadow_side"); }

    // ---- eye liner ----

    public synchronized void addEyeLinerLeftUpperTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        // Eye liner tattoos carry "upper" or "lower" as their position, beside the side.
        addTattoo("eye_liner", EyeShadowSide.LEFT, "upper", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeLinerLeftLowerTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_liner", EyeShadowSide.LEFT, "lower", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeLinerRightUpperTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_liner", EyeShadowSide.RIGHT, "upper", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeLinerRightLowerTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_liner", EyeShadowSide.RIGHT, "lower", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeLinerBothUpperTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_liner", EyeShadowSide.BOTH, "upper", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyeLinerBothLowerTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eye_liner", EyeShadowSide.BOTH, "lower", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void applyEyeLinerFromCache(int id, RgbColor color, FaceModelCacheVector cache,
                                                    MaskCornerPoints corners, String patternGuid, int intensity) {
        List<String> keys = keysOf(cache);
        if (checkCache(keys)) {
            setLayer("eye_liner", id, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keys);
        }
    }

    public synchronized FaceModelCacheVector applyEyeLiner(int id, RgbColor color, List<Bitmap> masks,
                                                           MaskCornerPoints corners, String patternGuid, int intensity) {
        // Same flow as applyEyeShadowSide, under the feature "eye_liner".
        FaceModelCacheVector cache = cacheMasks("eye_liner", masks);
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("eye_liner", id, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keysOf(cache));
        }
        return cache;
    }

    public synchronized void disableEyeLiner() { disable("eye_liner"); }

    // ---- face contour, double eyelid, eye contact ----

    public synchronized void applyFaceContour(int id, IntVector opacities, IntVector contrasts, RgbColorVector colors,
                                              IntVector layerTypes, List<Bitmap> masks, List<Point> positions, String patternGuid) {
        // The cache keys are not returned to the caller here.
        FaceModelCacheVector cache = cacheMasks("face_contour", masks);
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("face_contour", id, colorsOf(colors), valuesOf(opacities), keysOf(cache));
        }
    }

    public synchronized void disableFaceContour() { disable("face_contour"); }

    public synchronized void applyDoubleEyelid(int id, RgbColor color, Bitmap mask, MaskCornerPoints corners, String patternGuid) {
        // A null mask becomes an empty list, so cacheMasks records INVALID_PARAMETER and no layer
        // is set.
        FaceModelCacheVector cache = cacheMasks("double_eyelid", mask == null ? Collections.<Bitmap>emptyList() : Collections.singletonList(mask));
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("double_eyelid", id, Collections.singletonList(color.toArgb()), Collections.singletonList(DEFAULT_STRENGTH), keysOf(cache));
        }
    }

    public synchronized void disableDoubleEyelid() { disable("double_eyelid"); }

    public synchronized void applyEyeContactFromCache(int id, float irisRadius, int intensity, RgbColorVector colors,
                                                      String modelKey, List<String> textureKeys) {
        // The model key comes first, then the texture keys; every one must still be cached.
        List<String> keys = new ArrayList<>();
        keys.add(modelKey);
        keys.addAll(textureKeys);
        if (checkCache(keys)) {
            setLayer("eye_contact", id, colorsOf(colors), Collections.singletonList(intensity), keys);
        }
    }

    public synchronized Pair<String, List<String>> applyEyeContact(int id, float irisRadius, int intensity, RgbColorVector colors,
                                                                   Bitmap model, List<Bitmap> textures) {
        // A null model fails before any texture is cached, and the call returns ("", []).
        FaceModelCacheVector modelCache = cacheMasks("eye_contact", model == null ? Collections.<Bitmap>emptyList() : Collections.singletonList(model));
        if (lastError != BeautifierErrorCode.NONE) {
            return Pair.create("", Collections.<String>emptyList());
        }
        // Textures are optional; without any, cacheMasks is not called again and lastError keeps
        // the NONE left by the model step.
        List<String> textureKeys = textures == null || textures.isEmpty() ? Collections.<String>emptyList()
                : keysOf(cacheMasks("eye_contact_texture", textures));
        // The model step cached exactly one bitmap, so index 0 is its key.
        String modelKey = modelCache.get(0);
        List<String> keys = new ArrayList<>();
        keys.add(modelKey);
        keys.addAll(textureKeys);
        setLayer("eye_contact", id, colorsOf(colors), Collections.singletonList(intensity), keys);
        // These are the keys applyEyeContactFromCache takes back.
        return Pair.create(modelKey, textureKeys);
    }

    public synchronized void disableEyeContact() { disable("eye_contact"); }

    // ---- lips ----

    public synchronized void applySingleColorLipstick(int id, boolean active, VN_LipStick_Type type, int color,
                                                      int gloss, int shine, int intensity, int glossIntensity) {
        // An inactive call removes the lipstick layer and any lipstick tattoos.
        if (!active) {
            disable("lipstick");
            return;
        }
        // Alpha is forced to 0xFF, e.g. 0x00C0304A becomes 0xFFC0304A; there are no mask keys, so
        // the layer is colour only.
        setLayer("lipstick", id, Collections.singletonList(0xFF000000 | color), Collections.singletonList(intensity),
                Collections.<String>emptyList());
    }

    public synchronized void applyTwoColorLipstick(int id, int baseColorIndex, int highlightColorIndex, boolean active,
                                                   VN_LipStick_Type type, int glossStyle, int baseColor, int highlightColor,
                                                   int baseGloss, int highlightGloss, int baseShine, int highlightShine,
                                                   int intensity, int glossIntensity) {
        if (!active) {
            disable("lipstick");
            return;
        }
        List<Integer> colors = new ArrayList<>();
        colors.add(0xFF000000 | baseColor);
        colors.add(0xFF000000 | highlightColor);
        List<Integer> strengths = new ArrayList<>();
        strengths.add(intensity);
        // The highlight uses glossIntensity when it is positive and otherwise falls back to
        // intensity, e.g. (70, 0) gives strengths [70, 70] and (70, 30) gives [70, 30].
        strengths.add(glossIntensity > 0 ? glossIntensity : intensity);
        setLayer("lipstick", id, colors, strengths, Collections.<String>emptyList());
    }

    public synchronized void disableLipstick() { disable("lipstick"); }

    // ---- lashes, foundation, brows, hair ----

    public synchronized void applyEyeLashFromCache(int id, RgbColor color, String upperKey, String lowerKey, boolean active) {
        List<String> keys = new ArrayList<>();
        // An empty key marks a missing part, so a lash with only an upper mask passes one key.
        if (!"".equals(upperKey)) {
            keys.add(upperKey);
        }
        if (!"".equals(lowerKey)) {
            keys.add(lowerKey);
        }
        // An inactive call disables the layer even when keys are missing; only active calls check
        // the cache.
        if (!active) {
            disable("eye_lash");
        } else if (checkCache(keys)) {
            setLayer("eye_lash", id, Collections.singletonList(color.toArgb()), Collections.singletonList(DEFAULT_STRENGTH), keys);
        }
    }

    public synchronized Pair<String, String> applyEyeLash(int id, RgbColor color, Bitmap upper, Bitmap lower, boolean active) {
        // Upper goes before lower, which fixes the indexes read back below.
        List<Bitmap> masks = new ArrayList<>();
        if (upper != null) {
            masks.add(upper);
        }
        if (lower != null) {
            masks.add(lower);
        }
        FaceModelCacheVector cache = cacheMasks("eye_lash", masks);
        if (lastError != BeautifierErrorCode.NONE) {
            return Pair.create("", "");
        }
        // With both masks, upper is key 0 and lower is key 1; with only a lower mask its key is
        // index 0, which size() - 1 also gives.
        String upperKey = upper != null ? cache.get(0) : "";
        String lowerKey = lower != null ? cache.get((int) cache.size() - 1) : "";
        // The masks are cached even when inactive, so the returned keys can be used later with
        // applyEyeLashFromCache.
        if (active) {
            setLayer("eye_lash", id, Collections.singletonList(color.toArgb()), Collections.singletonList(DEFAULT_STRENGTH), keysOf(cache));
        } else {
            disable("eye_lash");
        }
        return Pair.create(upperKey, lowerKey);
    }

    public synchronized void disableEyeLash() { disable("eye_lash"); }

    public synchronized void applyFoundation(int id, RgbColor color, int intensityMode) {
        // One colour at the fixed strength of 50, with no masks.
        setLayer("foundation", id, Collections.singletonList(color.toArgb()), Collections.singletonList(DEFAULT_STRENGTH),
                Collections.<String>emptyList());
    }

    public synchronized void disableFoundation() { disable("foundation"); }

    public synchronized void applyEyebrowFromCache(MakeupState.EyebrowSetting setting, RgbColor color, FaceModelCacheVector cache,
                                                   TrianglePoints left, TrianglePoints right, TrianglePoints center,
                                                   UIEyebrowMode mode, int intensity) {
        List<String> keys = keysOf(cache);
        if (checkCache(keys)) {
            // The eyebrow layer always gets id 0.
            setLayer("eyebrow", 0, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keys);
        }
    }

    public synchronized FaceModelCacheVector applyEyebrow(MakeupState.EyebrowSetting setting, RgbColor color, Bitmap mask,
                                                          Bitmap shape, TrianglePoints left, TrianglePoints right,
                                                          TrianglePoints center, UIEyebrowMode mode, int intensity) {
        // The mask goes before the shape, each only if given; when both are null,
        // INVALID_PARAMETER is recorded.
        List<Bitmap> masks = new ArrayList<>();
        if (mask != null) {
            masks.add(mask);
        }
        if (shape != null) {
            masks.add(shape);
        }
        FaceModelCacheVector cache = cacheMasks("eyebrow", masks);
        if (lastError == BeautifierErrorCode.NONE) {
            setLayer("eyebrow", 0, Collections.singletonList(color.toArgb()), Collections.singletonList(intensity), keysOf(cache));
        }
        return cache;
    }

    public synchronized void addEyebrowLeftTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eyebrow", EyeShadowSide.LEFT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyebrowRightTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eyebrow", EyeShadowSide.RIGHT, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void addEyebrowBothTattoo(int colorIndex, int blendMode, Bitmap tattoo, MaskCornerPoints corners) {
        addTattoo("eyebrow", EyeShadowSide.BOTH, "", colorIndex, blendMode, tattoo, corners);
    }

    public synchronized void disableEyebrow() { disable("eyebrow"); }

    public synchronized void applyHairDye(IntVector strengths, IntVector contrasts, RgbColorVector colors, UIHairDyeMode mode,
                                          int blendMode, float blendStrength) {
        // Each colour needs exactly one strength, e.g. three colours with two strengths are
        // rejected with INVALID_PARAMETER and the old layer stays.
        if (strengths.size() != colors.size()) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return;
        }
        // Hair dye has no mask keys, so its layer is colour only.
        setLayer("hair_dye", 0, colorsOf(colors), valuesOf(strengths), Collections.<String>emptyList());
    }

    public synchronized void disableHairDye() { disable("hair_dye"); }
}
