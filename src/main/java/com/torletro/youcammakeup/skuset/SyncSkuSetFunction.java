/*
 * Bridges the id list from the server into queryAndSyncToDB with removeOtherIds set to true.
 * syncSkuSetList uses its shared instance in flatMap, so a full sync always asks for that removal.
 */
package com.torletro.youcammakeup.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

final class SyncSkuSetFunction implements Function<List<String>, SingleSource<List<SkuSetListResponse.SkuSet>>> {
    private static final SyncSkuSetFunction INSTANCE = new SyncSkuSetFunction();

    private SyncSkuSetFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public SingleSource<List<SkuSetListResponse.SkuSet>> apply(List<String> list) throws Exception {
        return SkuSetUnit.queryAndSyncToDB(list, true);
    }
}
