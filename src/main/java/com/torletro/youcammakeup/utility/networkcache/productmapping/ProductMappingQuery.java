/*
 * Fetches the product mapping of one feature type. createProvider builds the request from the
 * featureType given at construction, parse maps the JSON answer onto ProductMappingResponse
 * through the shared Gson instance, and execute exposes the inherited query() as a public Single.
 */
package com.torletro.youcammakeup.utility.networkcache.productmapping;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkJson;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.productmapping.ProductMappingResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.networkcache.CachedRequest;
import com.pf.common.network.RequestProvider;

import io.reactivex.Single;

/**
 * The store products of the SKUs of one feature type, from the server.
 */
public final class ProductMappingQuery extends CachedRequest<ProductMappingResponse> {

    private final String featureType;

    public ProductMappingQuery(String featureType) {
        this.featureType = featureType;
    }

    @Override
    protected RequestProvider createProvider() {
        return RequestProviders.productMapping(featureType);
    }

    @Override
    protected ProductMappingResponse parse(String json) {
        return NetworkJson.GSON.fromJson(json, ProductMappingResponse.class);
    }

    @Override
    protected String getCacheKey() {
        // No key is derived from featureType, so queries for different feature types all return
        // the same null key.
        return null;
    }

    public Single<ProductMappingResponse> execute() {
        return query();
    }
}
