package com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.response;

import com.pf.common.gson.Gsonlizable;

/**
 * One SKU of a SKU set.
 */
@Gsonlizable
public class SkuSetSku {
    public String skuGuid;
}
