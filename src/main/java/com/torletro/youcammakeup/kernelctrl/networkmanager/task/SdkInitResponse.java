package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import org.json.JSONException;

/**
 * The SDK init answer as the request helpers name it.
 */
public class SdkInitResponse extends InitResponse {
    public SdkInitResponse(String rawJson) throws JSONException {
        super(rawJson);
    }
}
