/*
 * Parses a look status response into a list of SkuStatus objects built from the "skuStatus" array,
 * plus the last-modified time of the look list. Both the raw JSONArray and the converted list are
 * kept. They are null when the status is not OK or the array is absent, and in the non-OK case the
 * time is 0. The static parseSkuStatuses converts an array on its own and returns null on any
 * failure instead of throwing.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import android.support.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.sku.SkuStatus;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetLookStatusResponse extends BaseResponse {
    private final JSONArray skuStatusArray;
    private final List<SkuStatus> skuStatuses;
    private final long lookListLastModified;

    public GetLookStatusResponse(String rawJson) throws JSONException {
        super(rawJson);

        if (status != NetworkManager.ResponseStatus.OK) {
            skuStatusArray = null;
            skuStatuses = null;
            lookListLastModified = 0;
            return;
        }

        // Without this check, getJSONArray would throw for responses that lack the key.
        if (json.has("skuStatus")) {
            skuStatusArray = json.getJSONArray("skuStatus");
            skuStatuses = new ArrayList<>(skuStatusArray.length());
            for (int i = 0; i < skuStatusArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, and that
                // exception escapes the constructor.
                skuStatuses.add(new SkuStatus(skuStatusArray.getJSONObject(i)));
            }
        } else {
            skuStatusArray = null;
            skuStatuses = null;
        }

        // tryParse returns null for non-numeric text, so "abc" gives null and then 0; a missing
        // key is read as "0".
        Long parsed = Longs.tryParse(json.optString("lookListLastModified", "0"));
        lookListLastModified = parsed != null ? parsed : 0;
    }

    @Nullable
    public List<SkuStatus> getSkuStatuses() {
        return skuStatuses;
    }

    @Nullable
    public JSONArray getSkuStatusArray() {
        return skuStatusArray;
    }

    /**
     * @return Look list last modified time.
     */
    public long getLookListLastModified() {
        return lookListLastModified;
    }

    @Nullable
    public static List<SkuStatus> parseSkuStatuses(final JSONArray jsonArray)
    {
        // Catches every exception, so a null array or a single bad element makes the whole result
        // null rather than a partial list.
        try {
            final int size = jsonArray.length();
            final List<SkuStatus> skuStatuses = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                skuStatuses.add(new SkuStatus(jsonArray.getJSONObject(i)));
            }

            return skuStatuses;
        } catch (Exception e) {
            return null;
        }
    }
}
