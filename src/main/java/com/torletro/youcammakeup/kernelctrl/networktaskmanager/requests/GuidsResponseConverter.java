/*
 * Shared converter with no state; it passes each raw guids reply to
 * GetGuidsRequests.parseResponse, so parse errors surface from convert.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.ResponseConverter;

final class GuidsResponseConverter implements ResponseConverter {

    private static final GuidsResponseConverter INSTANCE = new GuidsResponseConverter();

    private GuidsResponseConverter() {}

    public static ResponseConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(String response) {
        return GetGuidsRequests.parseResponse(response);
    }
}
