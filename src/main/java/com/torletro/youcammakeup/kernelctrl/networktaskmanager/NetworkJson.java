package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson the network layer reads and writes server JSON with.
 */
public final class NetworkJson {

    public static final Gson GSON = new GsonBuilder().create();

    private NetworkJson() {
    }
}
