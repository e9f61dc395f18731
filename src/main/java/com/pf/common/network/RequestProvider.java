package com.pf.common.network;

import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.RequestBuilder;
import com.pf.common.utility.RequestParams;

/**
 * Builds the request of a RequestTask. An implementation overrides either provide() or
 * createRequest(); both are called anew for every attempt, so the parameters are read late.
 */
public interface RequestProvider extends UrlUtils {

    default RequestParams provide() {
        return null;
    }

    default RequestBuilder createRequest() {
        return null;
    }

    @Override
    default HttpRequest getHttpRequest() {
        RequestParams params = provide();
        if (params != null) {
            return params;
        }
        RequestBuilder request = createRequest();
        if (request != null) {
            return request;
        }
        throw new IllegalStateException(getClass().getName() + " provides no request");
    }
}
