/*
 * Tryout event tagged with the feature and the page where it happened, live camera or photo
 * editing. The constructor adds `page` to the parameters. `prepareParams` adds the feature
 * parameters and then `ver`.
 */
package com.torletro.youcammakeup.clflurry;

import android.support.annotation.NonNull;

import com.pf.ymk.model.YMKFeatures;

import java.util.Map;

public class MCSDKTryoutEvent extends YMKApplyBaseEvent {
    public enum Page {
        LIVE_CAM("livecam"),
        PHOTO_EDITING("photo_editing");

        private final String name;

        Page(String page) {
            name = page;
        }

        void addTo(Map<String, String> params) {
            params.put("page", name);
        }
    }

    public MCSDKTryoutEvent(YMKFeatures.EventFeature eventFeature, @NonNull MCSDKTryoutEvent.Page page) {
        super("MCSDK_Tryout", eventFeature);
        // Relies on the superclass constructor having given `params` a map.
        page.addTo(params);
    }

    @Override
    void prepareParams() {
        putFeatureParams();
        // Update version
        params.put("ver", "3");
    }
}
