/*
 * The Gson model of the product-mapping answer. Its public fields are filled by name from the JSON
 * keys shown above.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.productmapping;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * Which store product each SKU and which shade each SKU item is:
 * {"status":"OK","products":[{"skuGUID":..,"productId":..,"items":[{"skuItemGUID":..,"shadetId":..}]}]}.
 */
@Gsonlizable
public class ProductMappingResponse {
    public String status;
    public List<Product> products;

    public List<Product> getProducts() {
        // A missing "products" key leaves the field null; callers get an empty list instead, while
        // the field itself stays null.
        return products != null ? products : Collections.<Product>emptyList();
    }

    @Gsonlizable
    public static class Product {
        public String skuGUID;
        public String productId;
        /**
         * Unlike products, this list has no empty fallback and is null when the key is absent.
         */
        public List<Shade> items;
    }

    @Gsonlizable
    public static class Shade {
        public String skuItemGUID;
        public String shadetId;
    }
}
