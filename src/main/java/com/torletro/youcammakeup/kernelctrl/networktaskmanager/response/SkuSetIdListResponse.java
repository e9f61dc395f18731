/*
 * Holds the SKU-set ids that Gson reads from the id list answer, each with its last change.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The ids of all SKU sets: {"status":"OK","items":[{"skuSetId":..,"lastModified":..}]}.
 */
@Gsonlizable
public class SkuSetIdListResponse {

    public String status;
    public List<Item> items;

    public List<Item> getItems() {
        // An absent "items" reads as an empty list rather than null; the field itself is left as
        // parsed.
        return items != null ? items : Collections.<Item>emptyList();
    }

    @Gsonlizable
    public static class Item {
        public String skuSetId;
        public long lastModified;
    }
}
