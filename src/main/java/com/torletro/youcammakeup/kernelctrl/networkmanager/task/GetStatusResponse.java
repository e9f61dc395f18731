/*
 * Adapts the status answer to NetworkTask. The SKU status list and array come from what
 * GetLookStatusResponse parsed, and getLastModified scans that array for one SKU type.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.torletro.youcammakeup.database.ymk.sku.SkuStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The status answer ({"status":"OK","skuStatus":[{"type":..,"lastModified":".."}],
 * "lookListLastModified":".."}), read by GetLookStatusResponse.
 */
public class GetStatusResponse extends GetLookStatusResponse implements NetworkTask {

    public GetStatusResponse(String rawJson) throws JSONException {
        super(rawJson);
    }

    @Override
    public List<SkuStatus> getSkuStatusList() {
        return getSkuStatuses();
    }

    @Override
    public long getLastModified(String type) {
        JSONArray array = getSkuStatusArray();
        // A missing array or a null type gives 0, the same value as a type the answer does not
        // list.
        if (array == null || type == null) {
            return 0;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // The first element whose "type" matches decides; any later element with the same type
            // is never read.
            if (item != null && type.equals(item.optString("type"))) {
                try {
                    // The time is a string in the answer, and a missing key parses as 0. For
                    // example, {"type":"lipstick","lastModified":"1700"} gives 1700 for
                    // "lipstick".
                    return Long.parseLong(item.optString("lastModified", "0"));
                } catch (NumberFormatException e) {
                    // A non-numeric value such as "abc" gives 0 instead of failing the whole
                    // status.
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Null when the array is null or any element does not parse.
     */
    public static List<SkuStatus> parseSkuStatusList(JSONArray jsonArray) {
        return parseSkuStatuses(jsonArray);
    }
}
