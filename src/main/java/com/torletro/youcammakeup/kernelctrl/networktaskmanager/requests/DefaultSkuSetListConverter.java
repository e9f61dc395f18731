package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DefaultSkuSetListResponse;
import com.google.common.base.Function;

/**
 * Reads a default-set answer (already checked for status OK) into the default SKU sets.
 */
final class DefaultSkuSetListConverter implements Function<String, DefaultSkuSetListResponse> {
    @Override
    public DefaultSkuSetListResponse apply(String json) {
        return NetworkJson.GSON.fromJson(json, DefaultSkuSetListResponse.class);
    }
}
