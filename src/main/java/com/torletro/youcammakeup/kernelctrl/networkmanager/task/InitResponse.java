package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import org.json.JSONException;

/**
 * The SDK init answer: the domains for all later requests and, in the JSON, the API key and the
 * SDK settings ({"status":"OK","httpDomain":..,"httpsDomain":..,"fallbackDomain":..,"apikey":..,
 * "expiredDate":..,"sdkSetting":{..}}).
 */
public class InitResponse extends BaseResponse {

    private final String httpDomain;
    private final String httpsDomain;
    private final String fallbackDomain;

    public InitResponse(String rawJson) throws JSONException {
        super(rawJson);
        httpDomain = json.optString("httpDomain", "");
        httpsDomain = json.optString("httpsDomain", "");
        fallbackDomain = json.optString("fallbackDomain", "");
    }

    public String getHttpDomain() {
        return httpDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getFallbackDomain() {
        return fallbackDomain;
    }

    /**
     * The answer as received.
     */
    public String getRawContent() {
        return rawJson;
    }
}
