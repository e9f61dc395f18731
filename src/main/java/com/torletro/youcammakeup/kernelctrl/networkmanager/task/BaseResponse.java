/*
 * Base class for server responses: it parses a JSON string, keeps both the raw text and the parsed
 * object, and reads the "status" field into a NetworkManager.ResponseStatus. Subclasses check that
 * status before reading their own fields. The no-argument constructor builds an empty response
 * with status OK and null JSON.
 */
package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    protected final String rawJson;
    protected final JSONObject json;
    protected final NetworkManager.ResponseStatus status;

    public BaseResponse() {
        this.rawJson = null;
        this.json = null;
        this.status = NetworkManager.ResponseStatus.OK;
    }

    public BaseResponse(final String rawJson) throws JSONException {
        this.rawJson = rawJson;
        // Throws JSONException if the text is not a JSON object; getString below also throws if
        // "status" is missing.
        this.json = new JSONObject(this.rawJson);

        final String statusString = json.getString("status");
        if (statusString == null) {
            status = NetworkManager.ResponseStatus.ERROR;
        } else {
            // Upper-cased with Locale.US so that, for example, "ok" maps to OK whatever the device
            // locale; a value that names no constant makes valueOf throw IllegalArgumentException.
            status = NetworkManager.ResponseStatus.valueOf(statusString.toUpperCase(Locale.US));
        }
    }

    public String getRawJson() {
        return rawJson;
    }

    public JSONObject getJson(){
        return json;
    }

    public NetworkManager.ResponseStatus getStatus() {
        return status;
    }

}
