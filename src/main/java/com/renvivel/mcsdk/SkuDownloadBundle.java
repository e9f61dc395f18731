package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import java.util.List;

/**
 * The SKUs of one protocol download with the ID-system components they need; once the caller has
 * downloaded the components, insertToDb stores the SKUs.
 */
final class SkuDownloadBundle {
    final List<String> components;
    private final SkuTemplateSet templateSet;

    private SkuDownloadBundle(SkuTemplateSet templateSet) {
        this.templateSet = templateSet;
        this.components = templateSet.components;
    }

    static SkuDownloadBundle from(List<SkuMetadata> skus) {
        return new SkuDownloadBundle(SkuTemplateSet.create(skus));
    }

    /**
     * Stores the SKUs' templates and records, then frees the templates.
     */
    void insertToDb() {
        try {
            templateSet.complete();
        } finally {
            templateSet.release();
        }
    }

    SkuMetadata getMetadata(String skuGuid) {
        return templateSet.getMetadata(skuGuid);
    }
}
