/*
 * Parses an SDK init reply body into an SdkInitResponse through a single instance created at class
 * load and reached only via getConverter.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.SdkInitResponse;
import com.pf.common.network.ResponseConverter;
import com.torletro.uma.internal.SneakyThrow;

final class SdkInitConverter implements ResponseConverter {

    private static final SdkInitConverter instance = new SdkInitConverter();

    private SdkInitConverter() {
    }

    public static ResponseConverter getConverter() {
        return instance;
    }

    @Override
    public SdkInitResponse convert(String jsonString) {
        try {
            return new SdkInitResponse(jsonString);
        } catch (Throwable throwable) {
            // Rethrows the parse failure as is, though convert declares no checked exceptions.
            throw SneakyThrow.propagate(throwable);
        }
    }
}
