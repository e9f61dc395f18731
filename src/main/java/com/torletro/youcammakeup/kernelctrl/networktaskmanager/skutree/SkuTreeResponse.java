/*
 * Holds one type's SKU list as Gson reads it. Both lastModified values stay strings here, so any
 * numeric use must parse them.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skutree;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The SKUs of one type: {"status":"OK","type":..,"lastModified":"..","skus":[{"guid":..,
 * "lastModified":".."}]}, read with Gson.
 */
@Gsonlizable
public class SkuTreeResponse {
    public String status;
    public String type;
    public String lastModified;
    public List<Sku> skus;

    public List<Sku> getSkus() {
        // A missing or null "skus" reads as an empty list, not null.
        return skus != null ? skus : Collections.<Sku>emptyList();
    }

    @Gsonlizable
    public static class Sku {
        public String guid;
        public String lastModified;

        public String getGuid() {
            return guid;
        }
    }
}
