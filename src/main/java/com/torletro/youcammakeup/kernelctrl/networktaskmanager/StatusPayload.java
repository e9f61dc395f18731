/*
 * Gson-serializable payload whose only field is a status set to the name of OK, so serializing it
 * with GSON gives {"status":"OK"}.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class StatusPayload {
    /**
     * One shared default Gson instance.
     */
    public static final Gson GSON = new GsonBuilder().create();

    @SuppressWarnings("unused")
    private final String status = NetworkManager.ResponseStatus.OK.name();
}
