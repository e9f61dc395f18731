package com.torletro.youcammakeup.effect.sku.cache;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SKU each beauty mode's current effect comes from, and the effect's item sub type, kept while
 * effects are applied.
 */
public final class SkuEffectCache {
    private static final Map<BeautyMode, SkuMetadata> SKUS = new ConcurrentHashMap<>();
    private static final Map<BeautyMode, ItemSubType> SUB_TYPES = new ConcurrentHashMap<>();

    private SkuEffectCache() {
    }

    /**
     * The mode's effect now comes from the SKU; its sub type is NONE.
     */
    public static void cacheSku(BeautyMode mode, SkuMetadata sku) {
        cacheSkuWithSubType(mode, sku, ItemSubType.NONE);
    }

    public static void cacheSkuWithSubType(BeautyMode mode, SkuMetadata sku, ItemSubType subType) {
        if (mode == null) {
            return;
        }
        if (sku == null) {
            SKUS.remove(mode);
            SUB_TYPES.remove(mode);
            return;
        }
        SKUS.put(mode, sku);
        SUB_TYPES.put(mode, subType != null ? subType : ItemSubType.NONE);
    }

    /**
     * The SKU of the mode's current effect, or null.
     */
    public static SkuMetadata getSku(BeautyMode mode) {
        return mode == null ? null : SKUS.get(mode);
    }

    /**
     * The item sub type of the mode's current effect; NONE when none is cached.
     */
    public static ItemSubType getSubType(BeautyMode mode) {
        ItemSubType subType = mode == null ? null : SUB_TYPES.get(mode);
        return subType != null ? subType : ItemSubType.NONE;
    }

    /**
     * Forgets the modes whose current effect comes from the SKU (it is being replaced).
     */
    public static void invalidate(String skuGuid) {
        if (skuGuid == null) {
            return;
        }
        for (Map.Entry<BeautyMode, SkuMetadata> entry : SKUS.entrySet()) {
            if (skuGuid.equals(entry.getValue().getGuid())) {
                SKUS.remove(entry.getKey());
                SUB_TYPES.remove(entry.getKey());
            }
        }
    }

    public static void clear() {
        SKUS.clear();
        SUB_TYPES.clear();
    }
}
