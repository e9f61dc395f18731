/*
 * Holds one analytics event: a name, an optional parameter map and a version, which `send` passes
 * to `CLFlurryAgentHelper.sendEvent`. Subclasses fill the package-visible `params` field directly
 * or through `setParams` and `addParams`. `setParams` drops entries with null values and stores
 * null when nothing is left, so `ReportTask` then logs the event without parameters. `getName`
 * adds a brand prefix while brand mode is on, and `getCommonParams` builds a separate map of
 * source and brand keys.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe a CLFlurry event
 */
public class CLFlurryEvent {

    private final String eventName;
    private final String source;
    /**
     * Null means the event has no parameters; `ReportTask` checks for that.
     */
    Map<String, String> params;
    private int version;

    private static String emptyValue = "";
    private static String directLaunchSource = "direct_launch";

    @Deprecated
    public CLFlurryEvent(String name) {
        this(name, null);
    }

    public CLFlurryEvent(String name, String source) {
        this.eventName = name;
        this.source = source;
        // Every event starts at version 1; `ReportTask` passes it to `UMA.logEvent` with the
        // parameters.
        version = 1;
    }

    String getName() {
        if (BrandMode.isEnabled()) {
            // For example, "MCSDK_Capture" is reported as "BrandMode_MCSDK_Capture" while brand
            // mode is enabled.
            return "BrandMode_" + eventName;
        }
        return eventName;
    }

    void addParams(Map<String, String> paramsToAdd) {
        if (params == null) {
            // Copies into a new `HashMap` so later changes to the argument do not reach this
            // event; on duplicate keys `putAll` lets the added value win.
            params = new HashMap<>(paramsToAdd);
        } else {
            params.putAll(paramsToAdd);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        if (params == null) {
            return;
        }

        // Keys are collected first and removed afterwards, because removing from a `HashMap` while
        // iterating its `entrySet` throws `ConcurrentModificationException`.
        Collection<String> nulls = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                nulls.add(key);
            }
        }
        for (String key : nulls) {
            params.remove(key);
        }

        // For example, {a=1, b=null} is kept as {a=1}, but {b=null} leaves `params` null. The
        // caller's map itself is changed and then kept, not copied.
        if (params.isEmpty()) {
            this.params = null;
        } else {
            this.params = params;
        }
    }

    public int getVersion() {
        return version;
    }

    public final void send() {
        CLFlurryAgentHelper.sendEvent(this);
    }

    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        // The `initial_source` and `initial_id` keys are added only when the event is not a direct
        // launch and the getter returns non-empty text.
        if (!this.isDirectLaunch()) {
            if (!TextUtils.isEmpty(getInitialSource())) {
                params.put("initial_source", getInitialSource());
            }
            if (!TextUtils.isEmpty(getInitialId())) {
                params.put("initial_id", getInitialId());
            }
        }

        if (BrandMode.isEnabled()) {
            params.put("brand_id", BrandMode.getBrandId());
        }
        return params;
    }

    private static String getInitialSource() {
        return "";
    }

    private static String getInitialId() {
        return "";
    }

    boolean isDirectLaunch() {
        return false;
    }
}
