package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.google.gson.Gson;

/**
 * What the request helpers convert Gson answers with (the shared network Gson).
 */
public final class TaskExecutors {

    public static final Gson executor = NetworkJson.GSON;

    private TaskExecutors() {
    }
}
