/*
 * Builds the GET request for the SDK init of one domain, with parameters and parsing taken from
 * SdkInitRequests.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.pf.common.network.RequestTask;

/**
 * Builds the SDK init request of one domain.
 */
public final class InitRequestFactory {

    private InitRequestFactory() {
    }

    public static RequestTask.Builder<InitResponse> builder(String domain) {
        // SdkInitRequests supplies the request provider and turns the answer into an InitResponse.
        return new RequestTask.Builder<InitResponse>(SdkInitRequests.createProvider(domain), SdkInitRequests::parseResponse)
                .setRequestMethod(RequestTask.RequestMethod.GET);
    }
}
