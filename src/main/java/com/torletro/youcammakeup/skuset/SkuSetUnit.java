/*
 * Keeps the local SKU set tables in step with the server. syncSkuSetList fetches the full id list
 * from the server. queryAndSyncToDB then requests the sets in batches of 30 and flattens them, and
 * SyncSkuSetsFunction writes them, with removeOtherIds true, only after checking that every
 * requested id came back. evictAll instead clears all three SKU set tables in one transaction
 * helper call.
 */
package com.torletro.youcammakeup.skuset;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetInfo;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.networkcache.query.SkuSetIdListQuery;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class SkuSetUnit {
    public static void evictAll() {
        Log.info("SkuSetUnit", "[evictAll] start");
        SQLiteDatabase database = YmkDatabase.getWritableDatabase2();
        SqlUtils.runInTransaction(database, ClearTablesRunnable.create(database));
        Log.info("SkuSetUnit", "[evictAll] end");
    }

    public static boolean isValidSkuSetId(String str) {
        // Null, empty and the literal N/A are rejected; any other string, even whitespace, counts
        // as valid.
        return TextUtils.isEmpty(str) || "N/A".equals(str) ? false : true;
    }

    public static SkuMetadata getSkuMetadata(String str) {
        Optional optional = PanelDataCenter.SkuSetData.getSkuSet(str);
        if (optional.isPresent()) {
            return toSkuMetadata((SkuSetInfo) optional.get());
        }
        // An unknown id throws rather than returning null.
        throw new IllegalArgumentException("Can't find skuSet, id=" + str);
    }

    public static SkuMetadata toSkuMetadata(SkuSetInfo skuSetInfo) {
        // Every SKU set maps to the same fixed sku id, so sets differ only in guid, last-modified
        // time and vendor.
        return new SkuMetadata.Builder("SKU_SET_SKU_ID").skuGuid(skuSetInfo.getSkuGuid()).lastModified(skuSetInfo.getLastModified()).vendor(skuSetInfo.getVendor()).build();
    }

    public static Completable syncSkuSetList() {
        Log.info("SkuSetUnit", "[querySkuSetListAndInsertToDB] start");
        // The synced list is discarded; callers learn only of completion or error.
        return getSkuSetIdListFromServer().flatMap(SyncSkuSetFunction.getInstance()).toCompletable().doFinally(LogEvictEndAction.getInstance());
    }

    public static Single<List<String>> getSkuSetIdListFromServer() {
        Log.info("SkuSetUnit", "[getSkuSetIDListFromServer] start");
        return new SkuSetIdListQuery().query().map(SkuSetIdExtractor.getInstance()).doFinally(LogServerEndAction.getInstance());
    }

    public static Single<List<SkuSetListResponse.SkuSet>> queryAndSyncToDB(List<String> list, boolean z) {
        Log.info("SkuSetUnit", "[queryAndSyncToDB] start::skuSetIds=" + list + ", removeOtherIds=" + z);
        return querySkuSets(list).concatMapIterable(SkuSetItemsFunction.getInstance()).toList().flatMap(SyncSkuSetsFunction.create(list, z)).doFinally(LogSyncEndAction.getInstance());
    }

    public static Observable<SkuSetListResponse> querySkuSets(List<String> list) {
        // Batches run one after another and keep their order: 65 ids become queries of 30, 30 and
        // 5. An empty list sends no query and yields an empty stream.
        return Observable.fromIterable(Lists.partition(list, 30)).concatMap(QuerySkuSetListFunction.getInstance());
    }
}
