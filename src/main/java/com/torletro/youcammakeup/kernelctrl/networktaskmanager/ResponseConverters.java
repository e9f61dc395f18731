package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.BaseResponse;
import com.pf.common.network.ResponseConverter;

/**
 * Shared first steps of response conversion.
 */
public final class ResponseConverters {

    /**
     * Passes the body on when it is a JSON object with status OK; any other status fails with
     * StatusErrorException, a body that is no such object with the parse error.
     */
    public static final ResponseConverter<String> DEFAULT = response -> {
        BaseResponse parsed;
        try {
            parsed = new BaseResponse(response);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad response: " + response, e);
        }
        if (parsed.getStatus() != NetworkManager.ResponseStatus.OK) {
            throw new NetworkManager.StatusErrorException("status=" + parsed.getStatus());
        }
        return response;
    };

    private ResponseConverters() {
    }
}
