/*
 * Assembles the default SKU set request. createProvider hands out the shared provider, whose
 * provide() calls back into buildParams. createConverter pairs that provider with a Gson-based
 * converter that runs on TaskExecutors.executor and uses DefaultSkuSetResponseConverter.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskExecutors;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DefaultSkuSetResponse;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;

public final class GetDefaultSkuSet {

    public static RequestProvider createProvider() {
        return DefaultSkuSetRequestProvider.getInstance();
    }

    static RequestParams buildParams() {
        final RequestParams params = new RequestParams(NetworkManager.ServerUrls.getDefaultSkuSetUrl());

        NetworkManager.appendHeaderInfos(params);
        // The content version goes in as the float 2.0, whereas the guids request sends
        // TemplateUtils.VERSION as a string.
        params.add("contentver", 2.0F);
        params.add("type", "SkuSet");
        SettingHelper.appendSetting(params, "country");

        return params;
    }

    public static ResponseConverter<DefaultSkuSetResponse> createConverter() {
        return new ResponseConverter.GsonResponseConverter<>(TaskExecutors.executor, new DefaultSkuSetResponseConverter());
    }
}
