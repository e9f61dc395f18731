/*
 * Single shared provider for the status request, holding no state; each provide() call rebuilds
 * the parameters through GetStatusRequests.buildParams.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

final class GetStatusRequestProvider implements RequestProvider {

    private static final GetStatusRequestProvider INSTANCE = new GetStatusRequestProvider();

    private GetStatusRequestProvider() {
    }

    public static RequestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public RequestParams provide() {
        return GetStatusRequests.buildParams();
    }
}
