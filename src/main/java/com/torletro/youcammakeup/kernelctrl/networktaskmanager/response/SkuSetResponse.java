/*
 * Gives the shape of the SKU-set list answers that Gson fills; the default-set and SKU-set list
 * answers extend it. Each SkuSet carries its SKU items and supported patterns, and each pattern
 * carries its colour references. Every list getter turns a null field into an empty list without
 * changing the field, so code should read lists through the getters.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.torletro.youcammakeup.database.ymk.skuset.SupportedPattern;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * SKU sets as the server lists them ({"status":"OK","skuSets":[{..}]}), read with Gson. Null lists
 * in the answer read as empty.
 */
@Gsonlizable
public class SkuSetResponse {

    /**
     * Kept as the text the server sent; nothing in this class compares it to OK.
     */
    public String status;
    public List<SkuSet> skuSets;

    public List<SkuSet> getSkuSets() {
        return skuSets != null ? skuSets : Collections.<SkuSet>emptyList();
    }

    @Gsonlizable
    public static class SkuSet {
        public String skuSetId;
        public String type;
        public String vendor;
        public String customerId;
        /**
         * lastModified and formatVersion are primitives, so a key missing from the answer leaves
         * them at 0.
         */
        public long lastModified;
        public String makeupVersion;
        public float formatVersion;
        public String name;
        public String thumbnail;
        public String shoppingUrl;
        /**
         * These lists may be null after parsing when the answer leaves them out; the getters below
         * hide that.
         */
        public List<SkuItemRef> skuItems;
        public List<Pattern> supportedPatterns;

        public List<SkuItemRef> getSkuItems() {
            return skuItems != null ? skuItems : Collections.<SkuItemRef>emptyList();
        }

        public List<Pattern> getSupportedPatterns() {
            return supportedPatterns != null ? supportedPatterns : Collections.<Pattern>emptyList();
        }
    }

    /**
     * One SKU item of a set.
     */
    @Gsonlizable
    public static class SkuItemRef {
        public String skuGuid;
        public String itemGuid;
    }

    /**
     * A pattern the set supports, with the palette colours it uses.
     */
    @Gsonlizable
    public static class Pattern {
        public String patternGuid;
        public String thumbnail;
        public String ombreRange;
        public String ombreLineOffset;
        /**
         * The entries keep the order they have in the answer's JSON array.
         */
        public List<SupportedPattern.ColorReference> colorReferences;

        public List<SupportedPattern.ColorReference> getColorReferences() {
            return colorReferences != null ? colorReferences : Collections.<SupportedPattern.ColorReference>emptyList();
        }
    }
}
