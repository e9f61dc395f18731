/*
 * Pairs the shared status request provider with the shared status converter for callers in this
 * package; neither call creates a new object.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;

final class StatusRequests {

    static RequestProvider createProvider() {
        return StatusRequestProvider.getInstance();
    }

    static ResponseConverter<GetStatusResponse> createConverter() {
        return StatusConverter.getConverter();
    }
}
