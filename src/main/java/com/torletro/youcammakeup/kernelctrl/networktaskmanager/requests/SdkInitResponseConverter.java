/*
 * Shared converter with no state; it hands each raw SDK init reply to
 * SdkInitRequests.parseResponse and returns the SdkInitResponse built from it.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.ResponseConverter;

final class SdkInitResponseConverter implements ResponseConverter {

    private static final SdkInitResponseConverter INSTANCE = new SdkInitResponseConverter();

    private SdkInitResponseConverter() {}

    public static ResponseConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(String response) {
        return SdkInitRequests.parseResponse(response);
    }
}
