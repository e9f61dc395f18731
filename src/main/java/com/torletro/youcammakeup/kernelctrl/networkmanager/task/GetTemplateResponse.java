package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import org.json.JSONException;

/**
 * The template-by-guid answer as GuidsConverter names it.
 */
public class GetTemplateResponse extends GuidsResponse {
    public GetTemplateResponse(String rawJson) throws JSONException {
        super(rawJson);
    }
}
