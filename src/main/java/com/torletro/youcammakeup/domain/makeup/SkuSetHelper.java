package com.torletro.youcammakeup.domain.makeup;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.result.SkuSetResult;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.skuset.SkuSetUnit;
import com.torletro.youcammakeup.skuset.util.SkuSets;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SKU sets for applying effects: download (server to the SKU set tables) and the metadata a set
 * stands for.
 */
public final class SkuSetHelper {
    private static final String TAG = "SkuSetHelper";

    private SkuSetHelper() {
    }

    public static boolean isSkuSet(String skuSetGuid) {
        return SkuSets.isSkuSet(skuSetGuid);
    }

    /**
     * The SKU metadata a stored SKU set stands for; throws when the set is not stored.
     */
    public static SkuMetadata getMetadata(String skuSetGuid) {
        return SkuSetUnit.getSkuMetadata(skuSetGuid);
    }

    /**
     * Fetches the sets from the server and stores them (other stored sets stay). One result per
     * set, in the server's order; the whole download fails when the server lacks one of them. With
     * filterByCameraMode, SKUs of modes the camera can't apply are left out of the results.
     */
    public static Single<List<SkuSetResult>> download(List<String> skuSetIds, final boolean filterByCameraMode) {
        if (skuSetIds.isEmpty()) {
            return Single.just(Collections.<SkuSetResult>emptyList());
        }
        Log.info(TAG, "download skuSetIds=" + skuSetIds + ", filterByCameraMode=" + filterByCameraMode);
        return SkuSetUnit.queryAndSyncToDB(skuSetIds, false)
                .map(skuSets -> {
                    List<SkuSetResult> results = new ArrayList<>(skuSets.size());
                    for (SkuSetListResponse.SkuSet skuSet : skuSets) {
                        results.add(new SkuSetResult(skuSet, filterByCameraMode ? cameraItems(skuSet) : skuSet.getSkuItems()));
                    }
                    return results;
                });
    }

    /**
     * The set's SKU items except those whose SKU is known to be of a mode the camera can't apply.
     */
    private static List<SkuSetResponse.SkuItemRef> cameraItems(SkuSetResponse.SkuSet skuSet) {
        List<SkuSetResponse.SkuItemRef> items = new ArrayList<>();
        for (SkuSetResponse.SkuItemRef item : skuSet.getSkuItems()) {
            SkuMetadata metadata = SkuManager.getInstance().getMetadata(item.skuGuid);
            if (!SkuManager.isValid(metadata) || isCameraMode(BeautyMode.valueOfSkuFeatureType(metadata.getFeatureType()))) {
                items.add(item);
            }
        }
        return items;
    }

    private static boolean isCameraMode(BeautyMode mode) {
        return mode != BeautyMode.SKIN_SMOOTHER
                && mode != BeautyMode.FACE_ART
                && mode != BeautyMode.FACE_RESHAPER
                && mode != BeautyMode.EYE_ENLARGER;
    }
}
