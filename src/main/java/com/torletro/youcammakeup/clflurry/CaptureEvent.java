/*
 * Capture event preset with `look_guid` and `ver` "3". `sendCapture` sets the feature on the
 * event, reports it with the recipe through `YMKApplyBaseEvent.report`, then clears the feature so
 * the event does not keep it.
 */
package com.torletro.youcammakeup.clflurry;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.makeup.Recipe;
import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;

public class CaptureEvent extends YMKApplyBaseEvent {
    public CaptureEvent(String saveGuid) {
        super("MCSDK_Capture");
        // Assigns a fresh map, replacing whatever the superclass constructor left in `params`.
        params = new HashMap<>();
        params.put("look_guid", saveGuid);
        params.put("ver", "3");
    }

    public static void sendCapture(YMKFeatures.EventFeature feature, Recipe recipe, CaptureEvent event) {
        event.setFeature(feature);
        YMKApplyBaseEvent.report(feature, recipe, event);
        event.setFeature((YMKFeatures.EventFeature) null);
    }
}
