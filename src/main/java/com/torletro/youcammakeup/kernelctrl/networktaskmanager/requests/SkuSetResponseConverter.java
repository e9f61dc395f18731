package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of the SKU-set list answer.
 */
final class SkuSetResponseConverter extends TypeToken<SkuSetListResponse> {
}
