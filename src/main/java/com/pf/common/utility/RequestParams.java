package com.pf.common.utility;

/**
 * Parameters of a request to one URL: new RequestParams(url).add(name, value)...
 */
public class RequestParams extends HttpRequest {

    public RequestParams(String url) {
        super(url);
    }

    /**
     * Adds a parameter; a null value is left out.
     */
    public RequestParams add(String name, String value) {
        putParam(name, value);
        return this;
    }

    /**
     * Adds a number parameter as Float.toString gives it, e.g. 4.0f gives "4.0".
     */
    public RequestParams add(String name, float value) {
        putParam(name, Float.toString(value));
        return this;
    }
}
