/*
 * Holds a SKU type and its last-modified value read from a JSON object; lastModified arrives as a
 * string, so a non-numeric one throws NumberFormatException.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuTypeInfo {

    private String type;
    private long lastModified;

    public SkuTypeInfo(JSONObject json) throws JSONException {
        type = json.getString("type");
        lastModified = Long.parseLong(json.getString("lastModified"));
    }

    public String getType() {
        return type;
    }

    public long getLastModified() {
        return lastModified;
    }
}
