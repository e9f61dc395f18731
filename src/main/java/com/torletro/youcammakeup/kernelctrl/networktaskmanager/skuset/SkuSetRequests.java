/*
 * Builds the request parameters and Gson converters for SKU-set queries. The by-id providers hand
 * off to GetSkuSetList with a mode taken from the preview flag when the provider is made. The type
 * provider builds its parameters itself on each provide() call, so it picks up the preview flag as
 * it is at that moment. createConverter reads answers as GuidsSkuSetResponse and
 * createTypeConverter reads them as TypeListResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.InitNetworkTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.GetSkuSetList;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

/**
 * Providers and converters of the SKU-set requests by id and by type. Both go to the SKU-set list
 * URL; in preview mode the sets are asked for as product "Preview".
 */
public final class SkuSetRequests {

    private SkuSetRequests() {
    }

    /**
     * Read on every call, so it follows the preview flag that InitNetworkTask.setPreviewMode
     * stores.
     */
    private static GetSkuSetList.Mode currentMode() {
        return InitNetworkTask.isPreviewMode() ? GetSkuSetList.Mode.PREVIEW : GetSkuSetList.Mode.DEFAULT;
    }

    /**
     * The sets of these ids; with overrideCountry the country filter is lifted.
     */
    public static RequestProvider createSkuSetProvider(Collection<String> guids, boolean overrideCountry) {
        // The mode is fixed now, when the provider is made, not later when it provides its
        // parameters.
        return GetSkuSetList.createRequestProvider(guids, overrideCountry, currentMode());
    }

    public static RequestProvider createSkuSetListProvider(Collection<String> guids) {
        // Same as createSkuSetProvider with the country filter kept, since overrideCountry is
        // false.
        return GetSkuSetList.createRequestProvider(guids, false, currentMode());
    }

    /**
     * All sets of one type (no guids sent).
     */
    public static RequestProvider createTypeProvider(final String type) {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                // Runs each time the request is built, so the URL, mode and country setting are
                // read then, not when the provider was created.
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getSkuSetListUrl());
                GetSkuSetList.Mode mode = currentMode();
                // In default mode the usual header info is sent; in preview mode only the mode
                // params are added, and the header info is left out.
                if (mode == GetSkuSetList.Mode.DEFAULT) {
                    NetworkManager.appendHeaderInfos(params);
                } else {
                    GetSkuSetList.appendModeParams(params, mode);
                }
                // The content version 2.0 and the type go on every type request in both modes; the
                // country setting is appended last.
                params.add("contentver", 2.0F);
                params.add("type", type);
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    public static ResponseConverter<GuidsSkuSetResponse> createConverter() {
        // The anonymous TypeToken subclass keeps the generic type for Gson at run time.
        return new ResponseConverter.GsonResponseConverter<>(NetworkJson.GSON, new TypeToken<GuidsSkuSetResponse>() {
        });
    }

    public static ResponseConverter<TypeListResponse> createTypeConverter() {
        return new ResponseConverter.GsonResponseConverter<>(NetworkJson.GSON, new TypeToken<TypeListResponse>() {
        });
    }
}
