package com.pf.common.network;

import com.pf.common.utility.HttpRequest;

/**
 * Supplies the request (URL, parameters and body) a RequestTask sends. Called on every attempt.
 */
public interface UrlUtils {
    HttpRequest getHttpRequest();
}
