package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import org.json.JSONException;

/**
 * The status answer as the request helpers name it.
 */
public class StatusResponse extends GetStatusResponse {
    public StatusResponse(String rawJson) throws JSONException {
        super(rawJson);
    }
}
