package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.GetSkuTask;

import java.util.Collections;
import java.util.List;

/**
 * What one metadata query asks the manager to do before its response is used: drop all local SKU
 * data (needReset) and mark the guids the server no longer lists as deleted (retiredSkus).
 */
class SkuSyncInfo {
    final boolean needReset;
    final List<String> retiredSkus;
    final GetSkuTask.Response response;

    SkuSyncInfo(boolean needReset, List<String> retiredSkus, GetSkuTask.Response response) {
        this.needReset = needReset;
        this.retiredSkus = retiredSkus != null ? retiredSkus : Collections.<String>emptyList();
        this.response = response;
    }

    /**
     * A plain response: no reset and nothing retired.
     */
    static SkuSyncInfo of(GetSkuTask.Response response) {
        return new SkuSyncInfo(false, Collections.<String>emptyList(), response);
    }
}
