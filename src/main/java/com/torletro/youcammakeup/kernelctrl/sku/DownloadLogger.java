/*
 * Logs SKU download events under the "SkuManager" tag by overriding the SkuCallback hooks for the
 * start of a batch and for each finished guid.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.common.utility.Log;

import java.util.Collection;

final class DownloadLogger extends SkuManager.SkuCallback {
    @Override
    void onDownloadStart(Collection<SkuMetadata> skuGuids) {
        Log.info("SkuManager", "startDownload");
    }

    @Override
    void onDownloadFinish(String skuGuid) {
        Log.info("SkuManager", "downloadFinish=" + skuGuid);
    }
}
