/*
 * Carries the server domain for one SDK init request and passes it to SdkInitRequests.buildParams
 * on each provide() call, where it forms the start of the request URL.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

final class SdkInitRequestProvider implements RequestProvider {
    private final String domain;

    private SdkInitRequestProvider(String domain) {
        this.domain = domain;
    }

    public static RequestProvider create(String domain) {
        return new SdkInitRequestProvider(domain);
    }

    @Override
    public RequestParams provide() {
        return SdkInitRequests.buildParams(domain);
    }
}
