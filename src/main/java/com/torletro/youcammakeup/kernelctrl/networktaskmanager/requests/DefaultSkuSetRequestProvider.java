/*
 * Single shared request provider for the default SKU set call, holding no state; each provide()
 * call rebuilds the parameters through GetDefaultSkuSet.buildParams.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

final class DefaultSkuSetRequestProvider implements RequestProvider {

    private static final DefaultSkuSetRequestProvider INSTANCE = new DefaultSkuSetRequestProvider();

    private DefaultSkuSetRequestProvider() {
    }

    public static RequestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public RequestParams provide() {
        return GetDefaultSkuSet.buildParams();
    }
}
