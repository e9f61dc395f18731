package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

/**
 * The default SKU sets, as read from a default-set answer.
 */
@Gsonlizable
public class DefaultSkuSetListResponse extends SkuSetResponse {
}
