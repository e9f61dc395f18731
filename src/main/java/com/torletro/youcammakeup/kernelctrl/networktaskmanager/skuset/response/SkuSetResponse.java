package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response;

import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * One SKU set as the set queries read it: id, last change, format version and SKUs.
 */
@Gsonlizable
public class SkuSetResponse {
    public String skuSetId;
    public long lastModified;
    public float formatVersion;
    /** Read from "skus", or from the item list when the set carries its SKUs there. */
    @SerializedName(value = "skus", alternate = {"skuItems"})
    public List<SkuSetSku> skus;

    public float getFormatVersion() {
        return formatVersion;
    }

    public List<SkuSetSku> getSkus() {
        return skus != null ? skus : Collections.<SkuSetSku>emptyList();
    }

    public boolean isEmpty() {
        return getSkus().isEmpty();
    }
}
