/*
 * Parses template metadata replies by passing the body straight to TemplateMetadata.parse through
 * one shared instance; unlike the other converters, it neither catches nor rethrows failures
 * itself.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.template.TemplateMetadata;
import com.pf.common.network.ResponseConverter;

final class TemplateIdConverter implements ResponseConverter {

    private static final TemplateIdConverter instance = new TemplateIdConverter();

    private TemplateIdConverter() {
    }

    public static ResponseConverter getInstance() {
        return instance;
    }

    @Override
    public TemplateMetadata.Result convert(String jsonString) {
        return TemplateMetadata.parse(jsonString);
    }
}
