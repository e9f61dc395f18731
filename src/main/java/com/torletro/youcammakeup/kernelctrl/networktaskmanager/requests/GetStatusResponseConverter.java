/*
 * Shared converter with no state; it hands each raw status reply to
 * GetStatusRequests.parseResponse and returns the resulting StatusResponse as a plain Object.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.ResponseConverter;

final class GetStatusResponseConverter implements ResponseConverter {

    private static final GetStatusResponseConverter INSTANCE = new GetStatusResponseConverter();

    private GetStatusResponseConverter() {}

    public static ResponseConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(String response) {
        return GetStatusRequests.parseResponse(response);
    }
}
