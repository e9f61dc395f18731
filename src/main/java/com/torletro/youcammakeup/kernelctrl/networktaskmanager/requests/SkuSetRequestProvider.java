/*
 * Builds the HTTP request for an SKU set list from a mode, an id collection and a cross-country
 * flag, all fixed when create is called. Each createRequest call starts a new builder on the SKU
 * set list URL, adds params that depend on the mode, then the common params and the country
 * setting, so one provider can build the same request again.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListFormatter;
import com.torletro.youcammakeup.kernelctrl.c.QuickLaunchSettings;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestBuilder;

import java.util.Collection;

final class SkuSetRequestProvider implements RequestProvider {

    private final GetSkuSetList.Mode mode;
    /**
     * The collection is stored as passed and is formatted only when a request is built, so changes
     * made to it before then show up in the request.
     */
    private final Collection guids;
    private final boolean crossCountry;

    private SkuSetRequestProvider(GetSkuSetList.Mode mode, Collection guids, boolean crossCountry) {
        this.mode = mode;
        this.guids = guids;
        this.crossCountry = crossCountry;
    }

    public static RequestProvider create(GetSkuSetList.Mode mode, Collection guids, boolean crossCountry) {
        return new SkuSetRequestProvider(mode, guids, crossCountry);
    }

    @Override
    public RequestBuilder createRequest() {
        RequestBuilder request = new RequestBuilder(NetworkManager.Urls.getSkuSetListUrl());
        // DEFAULT sends the common header infos, the other modes their own platform/product params
        switch (mode) {
            case DEFAULT:
                NetworkManager.appendHeaderInfos(request);
                break;
            case EXCLUSIVE:
            case PREVIEW:
                GetSkuSetList.appendModeParams(request, mode);
                break;
        }
        // The current brand id is sent only when quick launch is enabled.
        if (QuickLaunchSettings.INSTANCE.isEnabled()) {
            request.addParam("brandId", BrandMode.getBrandId());
        }
        request.addParam("contentver", 2f);
        request.addParam("type", "SkuSet");
        // IdListFormatter turns the whole id collection into a single parameter value, and the
        // format is set there.
        request.addParam("guids", IdListFormatter.format(guids));
        SettingHelper.appendSetting(request, "country");
        // When the flag is false, no filterType param is sent at all.
        if (crossCountry) {
            request.addParam("filterType", "crossCountry");
        }
        return request;
    }
}
