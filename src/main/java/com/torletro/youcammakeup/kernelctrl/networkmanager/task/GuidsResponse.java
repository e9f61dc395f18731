package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Templates (ID-system data) by guid or id: {"status":"OK","result":[{"id":..,"payload":{..}}]}.
 * Ids the server does not know are absent from "result".
 */
public class GuidsResponse extends BaseResponse {

    private final Map<String, JSONObject> payloads = new LinkedHashMap<>();

    public GuidsResponse(String rawJson) throws JSONException {
        super(rawJson);
        JSONArray result = json.optJSONArray("result");
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            JSONObject payload = item.optJSONObject("payload");
            payloads.put(item.getString("id"), payload != null ? payload : new JSONObject());
        }
    }

    /**
     * The answered ids, in answer order.
     */
    public List<String> getIds() {
        return Collections.unmodifiableList(new ArrayList<>(payloads.keySet()));
    }

    /**
     * The payload of this id, or null when the answer does not hold it.
     */
    public JSONObject getPayload(String id) {
        return payloads.get(id);
    }

    public Map<String, JSONObject> getPayloads() {
        return Collections.unmodifiableMap(payloads);
    }
}
