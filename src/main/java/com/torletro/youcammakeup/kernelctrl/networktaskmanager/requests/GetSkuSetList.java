/*
 * Builds the SKU set list request, whose parameters depend on a Mode. createRequestProvider
 * captures the mode, guids and cross-country flag in a SkuSetListRequestProvider, whose provide()
 * calls buildParams. createConverter parses replies with a Gson converter on
 * TaskExecutors.executor.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.os.Build;

import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkConfig;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.TaskExecutors;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

public final class GetSkuSetList {

    /**
     * Each constant carries the platform, product, version and version type values that
     * appendModeParams sends. DEFAULT holds empty strings because buildParams never sends its
     * values.
     */
    public enum Mode {
        //                 platform, product, version, versiontype
        DEFAULT(           "",       "",      "",      ""),

        EXCLUSIVE(         "all",    "Exclusive",    "1.0",   "all"),

        PREVIEW(           "all",    "Preview",   "1.0",   "all");

        final String platform;
        final String product;
        final String version;
        final String versionType;

        Mode(String platform,
             String product,
             String version,
             String versionType) {

            this.platform = platform;
            this.product = product;
            this.version = version;
            this.versionType = versionType;
        }
    }

    public static RequestProvider createRequestProvider(final Collection<String> guids,
                                                   final boolean crossCountry, final Mode mode) {
        return SkuSetListRequestProvider.create(mode, guids, crossCountry);
    }

    static RequestParams buildParams(final Mode mode,
                                 final Collection guids, final boolean crossCountry) {
        final RequestParams params = new RequestParams(NetworkManager.ServerUrls.getSkuSetListUrl());

        // DEFAULT gets only the shared header info. PREVIEW and EXCLUSIVE skip those headers and
        // send their own mode fields plus OS version and language instead. A constant not listed
        // in this switch would get neither.
        switch (mode){
            case DEFAULT:
                NetworkManager.appendHeaderInfos(params);
                break;
            case PREVIEW:
            case EXCLUSIVE:
                appendModeParams(params, mode);
                break;
        }

        if (BrandMode.isEnabled()) {
            params.add("brandId", BrandMode.getBrandId());
        }
        params.add("contentver", 2.0F);

        params.add("type", "SkuSet");
        params.add("guids", IdListJoiner.join(guids));
        SettingHelper.appendSetting(params, "country");
        // When crossCountry is false, the filterType field is left out entirely instead of being
        // sent with some other value.
        if(crossCountry){
            params.add("filterType", "crossCountry");
        }

        return params;
    }

    /**
     * For EXCLUSIVE this sends platform all, product Exclusive, version 1.0 and versiontype all.
     * After those come the device SDK level as a string and the configured language.
     */
    public static void appendModeParams(final RequestParams params, final Mode mode) {
        params.add("platform", mode.platform);
        params.add("product", mode.product);
        params.add("version", mode.version);
        params.add("versiontype", mode.versionType);
        params.add("osversion", String.valueOf(Build.VERSION.SDK_INT));
        params.add("lang", NetworkConfig.getLanguage());
    }

    public static ResponseConverter<SkuSetListResponse> createConverter() {
        return new ResponseConverter.GsonResponseConverter<>(TaskExecutors.executor, new SkuSetResponseConverter());
    }
}
