package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.result;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetResponse;

import java.util.Collections;
import java.util.List;

/**
 * A downloaded SKU set and the SKU items of it that were taken (all, or those usable in the
 * current mode).
 */
public final class SkuSetResult {

    private final SkuSetResponse.SkuSet skuSet;
    private final List<SkuSetResponse.SkuItemRef> skus;

    public SkuSetResult(SkuSetResponse.SkuSet skuSet, List<SkuSetResponse.SkuItemRef> skus) {
        this.skuSet = skuSet;
        this.skus = skus != null ? Collections.unmodifiableList(skus) : Collections.<SkuSetResponse.SkuItemRef>emptyList();
    }

    public SkuSetResponse.SkuSet getSkuSet() {
        return skuSet;
    }

    public List<SkuSetResponse.SkuItemRef> getSkus() {
        return skus;
    }
}
