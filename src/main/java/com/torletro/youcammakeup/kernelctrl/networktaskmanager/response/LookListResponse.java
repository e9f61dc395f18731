/*
 * Holds the look list that Gson reads from the server answer, with one LookItem per look giving
 * its guid and last change.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The look list: {"status":"OK","looks":[{"guid":..,"lastModified":..}]}, read with Gson.
 */
@Gsonlizable
public class LookListResponse {

    public String status;
    public List<LookItem> looks;

    public List<LookItem> getLooks() {
        // A missing or null "looks" gives an empty list, never null, so callers can loop without a
        // check; the field itself stays null.
        return looks != null ? looks : Collections.<LookItem>emptyList();
    }

    @Gsonlizable
    public static class LookItem {
        public String guid;
        public long lastModified;
    }
}
