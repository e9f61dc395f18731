/*
 * Builds the status request through a shared, stateless provider that starts a fresh builder on
 * the status URL on every call. It adds the common header infos, the version params and the
 * country setting, and logs each stage under the same tag the status converter uses.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.Log;
import com.pf.common.utility.RequestBuilder;

final class StatusRequestProvider implements RequestProvider {

    private static final StatusRequestProvider instance = new StatusRequestProvider();

    private StatusRequestProvider() {
    }

    public static RequestProvider getInstance() {
        return instance;
    }

    @Override
    public RequestBuilder createRequest() {
        Log.b("GetStatusRequests", "[getRequestProvider] start");
        RequestBuilder request = new RequestBuilder(NetworkManager.Urls.getStatusUrl());
        Log.b("GetStatusRequests", "[getRequestProvider] appendHeaderInfos");
        NetworkManager.appendHeaderInfos(request);
        Log.b("GetStatusRequests", "[getRequestProvider] addPara");
        // skumakeupver and makeupver both carry TemplateUtils.MAKEUP_VERSION, while skuformatver
        // is fixed at 4.
        request.addParam("skumakeupver", TemplateUtils.MAKEUP_VERSION);
        request.addParam("skuformatver", 4f);
        request.addParam("makeupver", TemplateUtils.MAKEUP_VERSION);
        Log.b("GetStatusRequests", "[getRequestProvider] setupCountry");
        // The country value is read from the app settings through SettingHelper and added as the
        // last param.
        SettingHelper.appendSetting(request, "country");
        Log.b("GetStatusRequests", "[getRequestProvider] end");
        return request;
    }
}
