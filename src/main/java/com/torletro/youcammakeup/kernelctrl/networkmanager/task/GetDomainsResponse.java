/*
 * Parses a domains response into three domain strings: testbed, production and heServerDomain. The
 * domains are read only when the base status is OK. For any other status all three stay null, so
 * callers should check getStatus before using the getters.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;

import org.json.JSONException;

public class GetDomainsResponse extends BaseResponse {
    private final String testbedDomain;
    private final String productionDomain;
    private final String heServerDomain;

    public GetDomainsResponse(String rawJson) throws JSONException {
        super(rawJson);

        if (status != NetworkManager.ResponseStatus.OK) {
            testbedDomain = null;
            productionDomain = null;
            heServerDomain = null;
            return;
        }

        // getString throws JSONException if any of the three keys is missing, so an incomplete OK
        // response fails in the constructor instead of leaving some domains null.
        testbedDomain = json.getString("testbeddomain");
        productionDomain = json.getString("productiondomain");
        heServerDomain = json.getString("heServerDomain");
    }

    public String getTestbedDomain() {
        return testbedDomain;
    }

    public String getProductionDomain() {
        return productionDomain;
    }

    public String getHeServerDomain() {
        return heServerDomain;
    }
}
