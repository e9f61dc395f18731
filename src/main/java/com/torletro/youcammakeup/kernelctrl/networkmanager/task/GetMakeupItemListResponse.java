/*
 * Parses the "itemList" array of an OK response into LookMetadata objects and skips items whose
 * metadata fails to parse. For a non-OK status the list stays empty, not null.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.torletro.youcammakeup.database.ymk.look.LookMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetMakeupItemListResponse extends BaseResponse {
    private final List<LookMetadata> makeupItems = new ArrayList<>();

    public GetMakeupItemListResponse(final String rawJson) throws JSONException {
        super(rawJson);

        if (status != NetworkManager.ResponseStatus.OK)
            return;

        // Throws JSONException if an OK response has no "itemList".
        JSONArray jsonArray = json.getJSONArray("itemList");
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                // The cast throws ClassCastException for a non-object element, and that exception
                // is not caught here.
                makeupItems.add(new LookMetadata((JSONObject) jsonArray.get(i)));
            } catch (ParseException e) {
                // Only ParseException is logged and skipped, so three items with one bad entry
                // give a list of two.
                Log.c("GetMakeupItemListResponse", "Parse MakeupItemMetadata failed.", e);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes a caller makes also change this response.
     */
    public List<LookMetadata> getMakeupItems() {
        return makeupItems;
    }
}
