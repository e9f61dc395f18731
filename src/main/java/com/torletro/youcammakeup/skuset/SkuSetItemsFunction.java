/*
 * Pulls the SKU set list out of one server response. queryAndSyncToDB uses it with
 * concatMapIterable, so the sets from all batch responses are flattened into one stream in batch
 * order.
 */
package com.torletro.youcammakeup.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;

import io.reactivex.functions.Function;

import java.util.List;

final class SkuSetItemsFunction implements Function<SkuSetListResponse, List<SkuSetListResponse.SkuSet>> {
    private static final SkuSetItemsFunction INSTANCE = new SkuSetItemsFunction();

    private SkuSetItemsFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public List<SkuSetListResponse.SkuSet> apply(SkuSetListResponse response) throws Exception {
        return response.getSkuSets();
    }
}
