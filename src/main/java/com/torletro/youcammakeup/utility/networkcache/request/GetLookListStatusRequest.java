/*
 * Fetches the look-list status. Unlike the Gson-based requests, parse hands the raw JSON text to
 * the LookListStatus constructor, and any checked exception it throws leaves parse without a
 * value, as the throws clause allows.
 */
package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.LookListStatus;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.RequestProvider;

/**
 * When the look list last changed, always from the server.
 */
public final class GetLookListStatusRequest extends CachedRequest<LookListStatus> {

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.lookListStatus();
    }

    @Override
    protected LookListStatus parse(String json) throws Exception {
        return new LookListStatus(json);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }
}
