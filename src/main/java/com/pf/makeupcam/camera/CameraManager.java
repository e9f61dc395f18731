package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.core.VenusModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's applied effects: per mode, the item, SKU, colours, payload and intensity of what
 * is applied now. Configurations committed by {@link ApplyEffectCtrl} change it; the live renderer
 * and the effect queries read it.
 */
public final class CameraManager {

    private static final CameraManager INSTANCE = new CameraManager();

    private final Map<BeautyMode, ApplyEffectCtrl.Configuration> applied = new EnumMap<>(BeautyMode.class);
    private int globalIntensity = 100;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /** Starts a camera session with nothing applied. */
    public synchronized void initialize() {
        applied.clear();
        globalIntensity = 100;
    }

    synchronized void clearAll() {
        applied.clear();
    }

    /**
     * The intensity a mode gets when its SKU sets none: 0..100.
     */
    public static int getDefaultIntensity(BeautyMode mode) {
        switch (mode) {
            case LIP_STICK:
                return 70;
            case EYE_SHADOW:
            case EYE_LINES:
            case EYE_LASHES:
            case EYE_BROW:
                return 60;
            case BLUSH:
            case FACE_CONTOUR:
                return 40;
            case SKIN_TONER:
                return 30;
            case HAIR_DYE:
            case EYE_CONTACT:
                return 80;
            case SKIN_SMOOTHER:
                return 50;
            default:
                return 50;
        }
    }

    /**
     * Where a mode's intensities start among its colours; every mode starts at its first colour.
     */
    public static int getIntensityIndex(BeautyMode mode) {
        return 0;
    }

    /** Whether the engine model the mode needs is loaded. */
    public boolean isModelReady(BeautyMode mode) {
        return VenusModel.isModelLoaded();
    }

    synchronized void update(ApplyEffectCtrl.Configuration configuration) {
        if (configuration.isClear()) {
            applied.remove(configuration.getMode());
        } else {
            applied.put(configuration.getMode(), configuration);
        }
    }

    /** A copy of the applied configurations, in mode order. */
    public synchronized List<ApplyEffectCtrl.Configuration> getAppliedConfigurations() {
        return new ArrayList<>(applied.values());
    }

    public synchronized boolean isApplied(BeautyMode mode) {
        return applied.containsKey(mode);
    }

    /**
     * Whether the mode is applied with the given item sub type. Face contour is asked per part
     * (highlight or contour); other modes have one sub type per applied item.
     */
    public synchronized boolean hasEffect(BeautyMode mode, ItemSubType subType) {
        ApplyEffectCtrl.Configuration configuration = applied.get(mode);
        if (configuration == null) {
            return false;
        }
        if (mode == BeautyMode.FACE_CONTOUR) {
            Object payload = configuration.getPayload();
            if (!(payload instanceof FaceContourPayload)) {
                return false;
            }
            FaceContourPayload contour = (FaceContourPayload) payload;
            if (subType == ItemSubType.HIGHLIGHT) {
                return contour.getHighlight() != null;
            }
            if (subType == ItemSubType.CONTOUR) {
                return contour.getContour() != null;
            }
            return false;
        }
        return true;
    }

    @Nullable
    private synchronized ApplyEffectCtrl.Configuration get(BeautyMode mode) {
        return applied.get(mode);
    }

    public String getSkuSetGuid(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? "" : configuration.getSkuSetGuid();
    }

    public String getSkuGuid(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? "" : configuration.getSkuGuid();
    }

    public String getSkuItemGuid(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? "" : configuration.getSkuItemGuid();
    }

    public String getPatternGuid(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? "" : configuration.getPatternGuid();
    }

    public String getPaletteGuid(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? "" : configuration.getPaletteGuid();
    }

    @Nullable
    public Object getPayload(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        return configuration == null ? null : configuration.getPayload();
    }

    /** Copies of the applied colours; empty when the mode is not applied. */
    public List<YMKPrimitiveData.Color> getColors(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        if (configuration == null) {
            return Collections.emptyList();
        }
        List<YMKPrimitiveData.Color> colors = new ArrayList<>(configuration.getColors().size());
        for (YMKPrimitiveData.Color color : configuration.getColors()) {
            colors.add(new YMKPrimitiveData.Color(color));
        }
        return colors;
    }

    /**
     * The intensity of the mode: the Integer payload of intensity-only modes, otherwise the
     * configuration's intensity; 0 when not applied.
     */
    public int getIntensity(BeautyMode mode) {
        ApplyEffectCtrl.Configuration configuration = get(mode);
        if (configuration == null) {
            return 0;
        }
        if (configuration.getPayload() instanceof Integer) {
            return (Integer) configuration.getPayload();
        }
        return configuration.getIntensity();
    }

    public synchronized int getGlobalIntensity() {
        return globalIntensity;
    }

    public synchronized void setGlobalIntensity(int intensity) {
        globalIntensity = intensity;
    }
}
