/*
 * Parses a status reply body into a GetStatusResponse through one shared instance, logging the raw
 * body before parsing and a marker after it succeeds.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.uma.internal.SneakyThrow;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetStatusResponse;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;

final class StatusConverter implements ResponseConverter {

    private static final StatusConverter instance = new StatusConverter();

    private StatusConverter() {
    }

    public static ResponseConverter getConverter() {
        return instance;
    }

    @Override
    public GetStatusResponse convert(String jsonString) {
        try {
            // The whole reply body is written to the log, so large replies make long log lines.
            Log.b("GetStatusRequests", "[getResponseConverter] start. jsonString=" + jsonString);
            GetStatusResponse instance = new GetStatusResponse(jsonString);
            Log.b("GetStatusRequests", "[getResponseConverter] end");
            return instance;
        } catch (Throwable throwable) {
            // A failure is logged with its stack trace and then rethrown unchanged.
            Log.d("GetStatusRequests", "[getResponseConverter] failed", throwable);
            throw SneakyThrow.propagate(throwable);
        }
    }
}
