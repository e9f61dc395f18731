/*
 * Pairs a provider built from a collection of template ids with the shared metadata converter,
 * which gives callers in this package both halves of a template metadata request.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.template.TemplateMetadata;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;

import java.util.Collection;

public final class TemplateIdRequests {

    static RequestProvider create(@NonNull Collection<String> ids) {
        return IdsRequestProvider.create(ids);
    }

    static ResponseConverter<TemplateMetadata.Result> getConverter() {
        return TemplateIdConverter.getInstance();
    }
}
