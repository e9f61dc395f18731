package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import com.google.common.base.Function;

/**
 * Names a SKU in the not-found report by its guid.
 */
final class NotFoundSkuMapper implements Function<SkuMetadata, String> {
    private static final NotFoundSkuMapper INSTANCE = new NotFoundSkuMapper();

    private NotFoundSkuMapper() {
    }

    public static NotFoundSkuMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(SkuMetadata metadata) {
        return metadata.getGuid();
    }
}
