/*
 * Supplies the two halves of a default SKU set list request: a shared provider that builds the
 * request and a converter chain that parses its reply.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ResponseConverters;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DefaultSkuSetListResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;

public final class DefaultSkuSetRequests {

    public static RequestProvider createProvider() {
        return DefaultSkuSetRequestProvider.getInstance();
    }

    public static ResponseConverter<DefaultSkuSetListResponse> createTaskBuilder() {
        // Each call builds a new chain from the shared default converter and a fresh list
        // converter.
        return new ResponseConverter.Chain<>(ResponseConverters.DEFAULT, new DefaultSkuSetListConverter());
    }
}
