package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.google.common.primitives.Longs;

import org.json.JSONException;

/**
 * The look list status: {"status":"OK","lastModified":"<ms>"}, the newest change of the look list.
 */
public class LookListStatus extends BaseResponse {

    private final long lastModified;

    public LookListStatus(String rawJson) throws JSONException {
        super(rawJson);
        Long parsed = Longs.tryParse(json.optString("lastModified", "0"));
        lastModified = parsed != null ? parsed : 0;
    }

    public long getLastModified() {
        return lastModified;
    }
}
