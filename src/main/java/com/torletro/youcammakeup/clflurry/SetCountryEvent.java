/*
 * Event reporting the app country, with parameters `app_country` and `ver` "1".
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;

public class SetCountryEvent extends CLFlurryEvent {
    public SetCountryEvent(String country) {
        super("MCSDK_Set_Country");
        params = new HashMap<>();
        params.put("app_country", country);
        params.put("ver", "1");
    }
}
