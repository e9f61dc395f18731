/*
 * Applies one stored update row per call: a SKU row's JSON is parsed into metadata and handed to
 * SkuManager, while a SKU set row is parsed with the shared Gson and synced to the database. In
 * both cases the row is deleted only after the apply step returns, so an apply that throws leaves
 * the row in the table.
 */
package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.cachestrategy.CacheStrategyForCacheFirstThenUpdateDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.Log;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Puts the SKU and SKU set updates that CacheFirstThenUpdateHelper downloaded in place (called at
 * SDK init for the DOWNLOADED rows); the row is removed afterwards.
 */
final class SkuCacheUpdater {
    private static final String TAG = "SkuCacheUpdater";

    private SkuCacheUpdater() {
    }

    static void updateSku(CacheStrategyForCacheFirstThenUpdateDao.Item row) throws Exception {
        // A malformed JSON string throws JSONException here, which reaches the caller through the
        // throws clause.
        SkuMetadata latest = new SkuMetadata(new JSONObject(row.json));
        Log.info(TAG, "updateSku guid=" + row.guid);
        SkuManager.getInstance().applyDownloadedUpdate(latest);
        CacheStrategyForCacheFirstThenUpdateDao.delete(row.guid);
    }

    static void updateSkuSet(CacheStrategyForCacheFirstThenUpdateDao.Item row) {
        SkuSetListResponse.SkuSet skuSet = CacheFirstThenUpdateHelper.gson().fromJson(row.json, SkuSetListResponse.SkuSet.class);
        Log.info(TAG, "updateSkuSet id=" + row.guid);
        // blockingAwait makes the sync synchronous, so the delete runs only after it completes,
        // and a sync error is rethrown here.
        PanelDataCenter.SkuSetData.syncToDatabase(Collections.singletonList(skuSet), false).blockingAwait();
        CacheStrategyForCacheFirstThenUpdateDao.delete(row.guid);
    }
}
