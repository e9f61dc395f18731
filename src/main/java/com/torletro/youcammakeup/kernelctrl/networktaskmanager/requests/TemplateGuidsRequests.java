/*
 * Gives callers in this package a request provider and a converter for fetching templates by id,
 * and the converter yields a GetTemplateResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GetTemplateResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;

import java.util.Collection;

public final class TemplateGuidsRequests {

    static RequestProvider create(@NonNull Collection<String> guids, boolean mainBody, boolean useAlternateServer) {
        // GuidsRequestProvider takes its arguments in a different order, so the alternate-server
        // flag is moved to the front here.
        return GuidsRequestProvider.create(useAlternateServer, guids, mainBody);
    }

    static ResponseConverter<GetTemplateResponse> getConverter() {
        return GuidsConverter.getConverter();
    }
}
