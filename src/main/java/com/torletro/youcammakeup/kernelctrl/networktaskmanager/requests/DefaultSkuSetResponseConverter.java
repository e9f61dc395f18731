package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.DefaultSkuSetResponse;
import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of the default SKU set answer.
 */
final class DefaultSkuSetResponseConverter extends TypeToken<DefaultSkuSetResponse> {
}
