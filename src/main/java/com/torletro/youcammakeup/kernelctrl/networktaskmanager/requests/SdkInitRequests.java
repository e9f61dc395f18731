/*
 * Builds the SDK init request against a domain chosen by the caller and parses its reply.
 * SdkInitRequestProvider supplies the domain to buildParams, and the shared
 * SdkInitResponseConverter passes reply bodies to parseResponse, which rethrows any failure
 * through SneakyThrow.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.uma.UMAUniqueID;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkConfig;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.SdkInitResponse;
import com.pf.common.AppContext;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;
import com.torletro.uma.internal.SneakyThrow;

/**
 * <p>
 *     {@code RequestProvider} and {@code ResponseConverter} used to request SDK init
 * </p>
 */
final class SdkInitRequests {
    static RequestProvider createProvider(String domain) {
        return SdkInitRequestProvider.create(domain);
    }

    static RequestParams buildParams(String domain) {
        // The path /service/sdk/init is appended directly after the domain, so a domain ending in
        // a slash yields a double slash in the URL.
        RequestParams params = new RequestParams(domain + "/service/sdk/init");
        // SDK headers are used here instead of the general header info, followed by the configured
        // API key and the UMA id from the app context.
        NetworkManager.appendSdkHeaders(params);
        params.add("apikey", NetworkConfig.apiKey);
        params.add("umaId", UMAUniqueID.get(AppContext.getContext()));
        return params;
    }

    static ResponseConverter<SdkInitResponse> createConverter() {
        return SdkInitResponseConverter.getInstance();
    }

    static SdkInitResponse parseResponse(String jsonString) {
        try {
            return new SdkInitResponse(jsonString);
        } catch (Throwable t) {
            throw SneakyThrow.propagate(t);
        }
    }
}
