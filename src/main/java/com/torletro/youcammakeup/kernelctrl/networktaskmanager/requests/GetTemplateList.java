/*
 * Builds the template list request from a collection of ids. A per-call IdsRequestProvider keeps
 * the ids until provide() calls buildParams, and the shared TemplateResponseConverter parses
 * replies with TemplateJsonParser.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.template.TemplateJsonParser;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

/**
 * <p>
 *     {@code RequestProvider} and {@code ResponseConverter} used to request the template list
 * </p>
 */
public final class GetTemplateList {
    static RequestProvider createProvider(Collection<String> ids) {
        return IdsRequestProvider.create(ids);
    }

    static RequestParams buildParams(Collection ids) {
        // No header info or country setting is added to this request, so the joined ids are its
        // only field.
        final RequestParams params = new RequestParams(NetworkManager.ServerUrls.getTemplateListUrl());
        params.add("ids", IdListJoiner.join(ids));
        return params;
    }

    static ResponseConverter<TemplateJsonParser.Template> createConverter() {
        return TemplateResponseConverter.getInstance();
    }
}
