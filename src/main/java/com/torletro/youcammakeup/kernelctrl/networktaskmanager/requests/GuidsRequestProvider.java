/*
 * Holds the arguments of one guids request until provide() is called, then passes them unchanged
 * to GetGuidsRequests.buildParams.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

final class GuidsRequestProvider implements RequestProvider {
    private final boolean mainBody;
    /**
     * Only the collection reference is stored, so changes the caller makes before provide() runs
     * show up in the request.
     */
    private final Collection guids;
    private final boolean serverFlag;

    private GuidsRequestProvider(final boolean mainBody, Collection guids, final boolean serverFlag) {
        this.mainBody = mainBody;
        this.guids = guids;
        this.serverFlag = serverFlag;
    }

    public static RequestProvider create(final boolean mainBody, Collection guids, final boolean serverFlag) {
        return new GuidsRequestProvider(mainBody, guids, serverFlag);
    }

    @Override
    public RequestParams provide() {
        return GetGuidsRequests.buildParams(mainBody, guids, serverFlag);
    }
}
