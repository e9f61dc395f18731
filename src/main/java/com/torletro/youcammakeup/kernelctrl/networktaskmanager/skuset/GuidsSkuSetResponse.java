/*
 * Holds the SKU sets that Gson reads from the by-id request, each as the set-query SkuSetResponse
 * with its SKUs.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response.SkuSetResponse;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * SKU sets by id ({"status":"OK","skuSets":[..]}); unknown ids are absent.
 */
@Gsonlizable
public class GuidsSkuSetResponse {
    public String status;
    public List<SkuSetResponse> skuSets;

    public List<SkuSetResponse> getSkuSets() {
        // A missing or null "skuSets" gives an empty list, so an answer that knew none of the ids
        // reads the same as an empty array.
        return skuSets != null ? skuSets : Collections.<SkuSetResponse>emptyList();
    }
}
