package com.torletro.youcammakeup.database.ymk.sku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of the status answer's skuStatus array: a SKU type and the last change of its SKUs.
 */
public class SkuStatus extends SkuTypeInfo {
    public SkuStatus(JSONObject json) throws JSONException {
        super(json);
    }
}
