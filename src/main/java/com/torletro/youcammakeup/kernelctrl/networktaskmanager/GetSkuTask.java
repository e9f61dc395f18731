package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;

import java.util.Collections;
import java.util.List;

/**
 * Result types of the SKU metadata request.
 */
public final class GetSkuTask {

    private GetSkuTask() {
    }

    /**
     * The metadata of the requested SKUs, in request order; unknown guids come back with status
     * NOT_FOUND.
     */
    public static class Response {
        private final List<SkuMetadata> skus;

        public Response(List<SkuMetadata> skus) {
            this.skus = skus != null ? Collections.unmodifiableList(skus) : Collections.<SkuMetadata>emptyList();
        }

        public List<SkuMetadata> getSkus() {
            return skus;
        }
    }
}
