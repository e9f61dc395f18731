/*
 * Maps a SKU set id list response to a plain list of its ids, in response order, for
 * getSkuSetIdListFromServer. Duplicates are kept, and an empty response yields an empty list.
 */
package com.torletro.youcammakeup.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetIdListResponse;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

final class SkuSetIdExtractor implements Function<SkuSetIdListResponse, List<String>> {
    private static final SkuSetIdExtractor INSTANCE = new SkuSetIdExtractor();

    private SkuSetIdExtractor() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public List<String> apply(SkuSetIdListResponse response) throws Exception {
        List<String> arrayList = new ArrayList();
        for (SkuSetIdListResponse.Item item : response.getItems()) {
            arrayList.add(item.skuSetId);
        }
        return arrayList;
    }
}
