package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

/**
 * The default SKU set answer: the same list shape as the SKU-set list.
 */
@Gsonlizable
public class DefaultSkuSetResponse extends SkuSetResponse {
}
