package com.renvivel.mcsdk.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.CameraManager;
import com.pf.makeupcam.camera.FaceContourPayload;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

/**
 * Reads the face contour applied on the camera: its highlight part, its contour part and its
 * mode, each part reported under its own item sub type.
 */
public final class FaceContours {

    private FaceContours() {
    }

    @Nullable
    private static FaceContourPayload getPayload() {
        Object payload = CameraManager.getInstance().getPayload(BeautyMode.FACE_CONTOUR);
        return payload instanceof FaceContourPayload ? (FaceContourPayload) payload : null;
    }

    /** The applied highlight part, or null. */
    @Nullable
    public static FaceContourPayload.Item getHighlight() {
        FaceContourPayload payload = getPayload();
        return payload == null ? null : payload.getHighlight();
    }

    /** The applied contour part, or null. */
    @Nullable
    public static FaceContourPayload.Item getContour() {
        FaceContourPayload payload = getPayload();
        return payload == null ? null : payload.getContour();
    }

    /** The applied contour mode, {@link FaceContourPayload#MODE_DEFAULT} when none is applied. */
    public static int getMode() {
        FaceContourPayload payload = getPayload();
        return payload == null ? FaceContourPayload.MODE_DEFAULT : payload.getMode();
    }

    /** Highlight first, then contour, then any other sub type. */
    public static int getOrder(ItemSubType subType) {
        if (subType == ItemSubType.HIGHLIGHT) {
            return 0;
        }
        if (subType == ItemSubType.CONTOUR) {
            return 1;
        }
        return 2;
    }

    /** The applied part of the sub type: HIGHLIGHT or CONTOUR; null for any other. */
    @Nullable
    private static FaceContourPayload.Item getItem(ItemSubType subType) {
        if (subType == ItemSubType.HIGHLIGHT) {
            return getHighlight();
        }
        if (subType == ItemSubType.CONTOUR) {
            return getContour();
        }
        return null;
    }

    public static String getSkuGuid(ItemSubType subType) {
        FaceContourPayload.Item item = getItem(subType);
        return item == null ? "" : item.getSkuGuid();
    }

    /** The part's palette, which is its SKU item. */
    public static String getSkuItemGuid(ItemSubType subType) {
        FaceContourPayload.Item item = getItem(subType);
        return item == null ? "" : item.getPaletteGuid();
    }

    public static String getSubItemGuid(ItemSubType subType) {
        FaceContourPayload.Item item = getItem(subType);
        return item == null ? "" : item.getSubPaletteGuid();
    }

    public static String getSubSubItemGuid(ItemSubType subType) {
        FaceContourPayload.Item item = getItem(subType);
        return item == null ? "" : item.getPatternGuid();
    }

    /** The colour the applied part of the sub type uses, as a one-element list; else empty. */
    @NonNull
    public static List<YMKPrimitiveData.Color> getColors(ItemSubType subType) {
        return getColorsOf(getItem(subType));
    }

    /** The colour the part uses, copied, as a one-element list; empty for null or no colour. */
    @NonNull
    public static List<YMKPrimitiveData.Color> getColorsOf(@Nullable FaceContourPayload.Item item) {
        if (item == null) {
            return Collections.emptyList();
        }
        YMKPrimitiveData.Color color = item.getColor();
        if (color == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new YMKPrimitiveData.Color(color));
    }

    /**
     * Sets the intensity of the applied part of the sub type to the first value. The first call
     * (builder null) starts from the applied payload, so the other part and the mode are kept.
     * A null or empty array, or a part that is not applied, changes nothing.
     */
    @NonNull
    public static FaceContourPayload.Builder applyIntensities(ItemSubType subType,
                                                              @Nullable int[] intensities,
                                                              @Nullable FaceContourPayload.Builder builder) {
        FaceContourPayload.Builder result = builder;
        if (result == null) {
            result = new FaceContourPayload.Builder();
            FaceContourPayload applied = getPayload();
            if (applied != null) {
                result.merge(applied);
            }
        }
        if (intensities == null || intensities.length == 0) {
            return result;
        }
        FaceContourPayload.Item item = getItem(subType);
        if (item == null) {
            return result;
        }
        if (subType == ItemSubType.HIGHLIGHT) {
            result.setHighlight(item.withIntensity(intensities[0]));
        } else {
            result.setContour(item.withIntensity(intensities[0]));
        }
        return result;
    }
}
