package com.torletro.youcammakeup.template;

import com.google.common.base.Optional;

/**
 * Keeps template data only when it holds something to store.
 */
public final class TemplateResults {

    private TemplateResults() {
    }

    public static Optional<TemplateUtils.TemplateData> ifHasContent(TemplateUtils.TemplateData data) {
        return data != null && (data.hasContent() || !data.skuGuids.isEmpty())
                ? Optional.of(data) : Optional.<TemplateUtils.TemplateData>absent();
    }
}
