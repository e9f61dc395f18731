/*
 * Holds the SKU sets of one type that the type converter in SkuSetRequests reads, each with its
 * SKUs and format version.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response.SkuSetResponse;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The SKU sets of one type ({"status":"OK","skuSets":[..]}).
 */
@Gsonlizable
public class TypeListResponse {
    public String status;
    public List<SkuSetResponse> skuSets;

    public List<SkuSetResponse> getSkuSets() {
        // A missing or null "skuSets" list reads as empty instead of null.
        return skuSets != null ? skuSets : Collections.<SkuSetResponse>emptyList();
    }
}
