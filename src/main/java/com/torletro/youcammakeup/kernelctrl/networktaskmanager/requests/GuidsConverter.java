/*
 * Turns a template reply body into a GetTemplateResponse through one shared, stateless instance
 * reached only via getConverter.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.uma.internal.SneakyThrow;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetTemplateResponse;
import com.pf.common.network.ResponseConverter;

final class GuidsConverter implements ResponseConverter {

    private static final GuidsConverter instance = new GuidsConverter();

    private GuidsConverter() {}

    public static ResponseConverter getConverter() {
        return instance;
    }

    @Override
    public GetTemplateResponse convert(String jsonString) {
        try {
            return new GetTemplateResponse(jsonString);
        } catch (Throwable throwable) {
            // Any parse failure, checked or not, is rethrown unchanged, so the original error
            // reaches the caller even though convert declares no checked exceptions.
            throw SneakyThrow.propagate(throwable);
        }
    }
}
