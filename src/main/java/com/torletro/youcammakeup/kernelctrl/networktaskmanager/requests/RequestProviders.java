/*
 * Factories of RequestProvider for the content-server requests. Some methods delegate to the
 * request helpers of this package. The others return anonymous providers whose provide() builds a
 * new RequestParams on each call, so the URL, header infos and country setting are read when the
 * request is made, not when the provider is created. Those anonymous providers add parameters in
 * the same order: URL, header infos, the request's own parameters, then country.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

/**
 * The request parameters of every content-server request after SDK init, for the cached request
 * wrappers: the helpers of this package where they exist, and the rest built the same way (URL
 * from NetworkManager.ServerUrls, header infos, the request's own parameters, then country).
 */
public final class RequestProviders {

    private RequestProviders() {
    }

    /**
     * Delegates; the parameters come from GetStatusRequests.
     */
    public static RequestProvider status() {
        return GetStatusRequests.createProvider();
    }

    /**
     * Both flags are passed through unchanged to GetGuidsRequests.
     */
    public static RequestProvider templateGuids(Collection<String> guids, boolean serverFlag, boolean mainBody) {
        return GetGuidsRequests.createProvider(guids, serverFlag, mainBody);
    }

    /**
     * Delegates to GetTemplateList.
     */
    public static RequestProvider templateIds(Collection<String> ids) {
        return GetTemplateList.createProvider(ids);
    }

    /**
     * Delegates to GetDefaultSkuSet.
     */
    public static RequestProvider defaultSkuSet() {
        return GetDefaultSkuSet.createProvider();
    }

    /**
     * Delegates to GetSkuSetList, where the mode and crossCountry flag take effect.
     */
    public static RequestProvider skuSetList(Collection<String> guids, boolean crossCountry, GetSkuSetList.Mode mode) {
        return GetSkuSetList.createRequestProvider(guids, crossCountry, mode);
    }

    /**
     * The ids of all SKU sets.
     */
    public static RequestProvider skuSetIds() {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getSkuSetIdListUrl());
                NetworkManager.appendHeaderInfos(params);
                // Fixed content version and type; this request has no caller-supplied parameters.
                params.add("contentver", 2.0F);
                params.add("type", "SkuSet");
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    /**
     * The SKUs of one type; brandId and secretIds are sent only when given.
     */
    public static RequestProvider skuTree(final String type, final String brandId, final Collection<?> secretIds) {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getSkuTreeUrl());
                NetworkManager.appendHeaderInfos(params);
                params.add("type", type);
                // A null or empty brandId is left out of the request, not sent as an empty value.
                if (!TextUtils.isEmpty(brandId)) {
                    params.add("brandId", brandId);
                }
                // A null or empty collection leaves out secretIds; otherwise IdListJoiner joins
                // its elements into one parameter.
                if (secretIds != null && !secretIds.isEmpty()) {
                    params.add("secretIds", IdListJoiner.join(secretIds));
                }
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    /**
     * The metadata of SKUs by guid.
     */
    public static RequestProvider skuMetadata(final Collection<String> guids, final Collection<String> secretIds) {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getSkuMetadataUrl());
                NetworkManager.appendHeaderInfos(params);
                // Unlike secretIds, guids is joined without a null or empty check.
                params.add("guids", IdListJoiner.join(guids));
                if (secretIds != null && !secretIds.isEmpty()) {
                    params.add("secretIds", IdListJoiner.join(secretIds));
                }
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    public static RequestProvider lookListStatus() {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                // This request has no parameters of its own, so only header infos and country are
                // added.
                return withHeadersAndCountry(new RequestParams(NetworkManager.ServerUrls.getLookListStatusUrl()));
            }
        };
    }

    public static RequestProvider lookList() {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                // Same as lookListStatus() but with the look list URL.
                return withHeadersAndCountry(new RequestParams(NetworkManager.ServerUrls.getLookListUrl()));
            }
        };
    }

    /**
     * The metadata of looks by guid.
     */
    public static RequestProvider lookMetadata(final Collection<String> guids) {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getLookMetadataUrl());
                NetworkManager.appendHeaderInfos(params);
                // guids is joined with no null or empty check, as in skuMetadata.
                params.add("guids", IdListJoiner.join(guids));
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    /**
     * The store products of the SKUs of one feature type.
     */
    public static RequestProvider productMapping(final String featureType) {
        return new RequestProvider() {
            @Override
            public RequestParams provide() {
                RequestParams params = new RequestParams(NetworkManager.ServerUrls.getProductMappingUrl());
                NetworkManager.appendHeaderInfos(params);
                // featureType is added as given, with no empty check.
                params.add("featureType", featureType);
                SettingHelper.appendSetting(params, "country");
                return params;
            }
        };
    }

    /**
     * Adds header infos and then country to the given params and returns the same instance.
     */
    private static RequestParams withHeadersAndCountry(RequestParams params) {
        NetworkManager.appendHeaderInfos(params);
        SettingHelper.appendSetting(params, "country");
        return params;
    }
}
