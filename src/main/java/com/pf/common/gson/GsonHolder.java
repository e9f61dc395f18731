package com.pf.common.gson;

import com.google.gson.Gson;

/**
 * One shared Gson instance (Gson is thread-safe).
 */
public final class GsonHolder {

    public static final Gson GSON = new Gson();

    private GsonHolder() {
    }
}
