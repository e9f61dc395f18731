package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import com.google.common.base.Function;

/**
 * Names a SKU in the not-supported report by its guid.
 */
final class NotSupportedSkuMapper implements Function<SkuMetadata, String> {
    private static final NotSupportedSkuMapper INSTANCE = new NotSupportedSkuMapper();

    private NotSupportedSkuMapper() {
    }

    public static NotSupportedSkuMapper getInstance() {
        return INSTANCE;
    }

    @Override
    public String apply(SkuMetadata metadata) {
        return metadata.getGuid();
    }
}
