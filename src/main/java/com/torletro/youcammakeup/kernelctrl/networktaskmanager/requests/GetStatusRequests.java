/*
 * Builds the status request and turns its JSON reply into a StatusResponse, logging each stage.
 * The shared GetStatusRequestProvider calls buildParams on every provide(), and the shared
 * GetStatusResponseConverter calls parseResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.uma.internal.SneakyThrow;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.StatusResponse;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.RequestParams;

final class GetStatusRequests {
    private static final String TAG = "GetStatusRequests";

    static RequestProvider createProvider() {
        return GetStatusRequestProvider.getInstance();
    }

    static RequestParams buildParams() {
        // Log lines here and in parseResponse carry the labels getRequestProvider and
        // getResponseConverter, which is how these stages appear in logs.
        Log.info(TAG, "[getRequestProvider] start");
        RequestParams params = new RequestParams(NetworkManager.ServerUrls.getStatusUrl());
        Log.info(TAG, "[getRequestProvider] appendHeaderInfos");
        NetworkManager.appendHeaderInfos(params);
        Log.info(TAG, "[getRequestProvider] addPara");
        // The SKU makeup and makeup versions both take TemplateUtils.VERSION, while the SKU format
        // version is the fixed float 4.0.
        params.add("skumakeupver", TemplateUtils.VERSION);
        params.add("skuformatver", 4.0F);
        params.add("makeupver", TemplateUtils.VERSION);
        Log.info(TAG, "[getRequestProvider] setupCountry");
        SettingHelper.appendSetting(params, "country");
        Log.info(TAG, "[getRequestProvider] end");
        return params;
    }

    static ResponseConverter<StatusResponse> createConverter() {
        return GetStatusResponseConverter.getInstance();
    }

    static StatusResponse parseResponse(String jsonString) {
        // The raw JSON body is logged in full before parsing. On any Throwable the error is logged
        // at debug level and rethrown through SneakyThrow, so no checked exception is declared.
        try {
            Log.info(TAG, "[getResponseConverter] start. jsonString=" + jsonString);
            StatusResponse response = new StatusResponse(jsonString);
            Log.info(TAG, "[getResponseConverter] end");
            return response;
        } catch (Throwable t) {
            Log.d(TAG, "[getResponseConverter] failed", t);
            throw SneakyThrow.propagate(t);
        }
    }
}
