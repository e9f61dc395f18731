/*
 * Shared converter with no state; it passes each raw template reply straight to
 * TemplateJsonParser.parse and adds no SneakyThrow wrapping of its own.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.template.TemplateJsonParser;
import com.pf.common.network.ResponseConverter;

final class TemplateResponseConverter implements ResponseConverter {

    private static final TemplateResponseConverter INSTANCE = new TemplateResponseConverter();

    private TemplateResponseConverter() {}

    public static ResponseConverter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(String response) {
        return TemplateJsonParser.parse(response);
    }
}
