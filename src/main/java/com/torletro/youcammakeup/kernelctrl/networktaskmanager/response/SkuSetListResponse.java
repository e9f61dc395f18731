package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

/**
 * The SKU-set list answer; SkuSetListResponse.SkuSet is SkuSetResponse.SkuSet.
 */
@Gsonlizable
public class SkuSetListResponse extends SkuSetResponse {
}
