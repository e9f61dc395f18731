/*
 * Lets callers chain addParam calls. Each one passes its value to RequestParams.add and returns
 * this builder, so the chain keeps the RequestBuilder type.
 */
package com.pf.common.utility;

/**
 * RequestParams with addParam as the adder's name.
 */
public class RequestBuilder extends RequestParams {

    public RequestBuilder(String url) {
        super(url);
    }

    public RequestBuilder addParam(String name, String value) {
        add(name, value);
        return this;
    }

    public RequestBuilder addParam(String name, float value) {
        add(name, value);
        return this;
    }
}
