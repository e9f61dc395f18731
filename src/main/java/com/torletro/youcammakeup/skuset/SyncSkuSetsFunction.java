/*
 * Final step of queryAndSyncToDB. It checks that every requested id appears among the SKU sets the
 * server returned, and only then hands the list to PanelDataCenter.SkuSetData.syncToDatabase. Once
 * that completes, it emits the same list.
 */
package com.torletro.youcammakeup.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Log;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class SyncSkuSetsFunction implements Function<List<SkuSetListResponse.SkuSet>, SingleSource<List<SkuSetListResponse.SkuSet>>> {
    private final boolean removeOtherIds;
    private final List skuSetIds;

    private SyncSkuSetsFunction(List list, boolean z) {
        this.skuSetIds = list;
        this.removeOtherIds = z;
    }

    public static Function create(List list, boolean z) {
        return new SyncSkuSetsFunction(list, z);
    }

    @Override
    public SingleSource<List<SkuSetListResponse.SkuSet>> apply(List<SkuSetListResponse.SkuSet> list) throws Exception {
        Log.info("SkuSetUnit", "[queryAndSyncToDB] getSkuSetList::size=" + list.size());
        // Works on a copy so the stored id list stays intact. remove drops one matching occurrence
        // per returned set, and returned ids that were never requested are ignored.
        Collection arrayList = new ArrayList(this.skuSetIds);
        for (SkuSetListResponse.SkuSet skuSet : list) {
            Log.info("SkuSetUnit", "[queryAndSyncToDB] getSkuSetList::skuSetId=" + skuSet.skuSetId);
            arrayList.remove(skuSet.skuSetId);
        }
        // For example, requesting a, b and c when only a and c come back leaves b, so nothing is
        // written and the Single fails. An empty request always passes.
        if (arrayList.isEmpty()) {
            return PanelDataCenter.SkuSetData.syncToDatabase(list, this.removeOtherIds).toSingleDefault(list);
        }
        Log.e("SkuSetUnit", "[queryAndSyncToDB] Can't get these SKU sets=" + arrayList);
        // The exception thrown here reaches the subscriber of queryAndSyncToDB as an error signal.
        throw new RuntimeException("Can't get these SKU sets=" + arrayList);
    }
}
