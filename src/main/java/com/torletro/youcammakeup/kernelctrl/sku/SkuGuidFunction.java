/*
 * Guava function that maps a SkuMetadata to its guid; it builds the fetched guids that are
 * compared with the cache when finding updated SKUs.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.google.common.base.Function;

final class SkuGuidFunction implements Function {

    private static final SkuGuidFunction INSTANCE = new SkuGuidFunction();

    private SkuGuidFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return ((SkuMetadata) o).getGuid();
    }
}
