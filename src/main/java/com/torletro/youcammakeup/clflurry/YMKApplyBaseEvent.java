package com.torletro.youcammakeup.clflurry;

import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DataEditParam;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.makeup.Recipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An event about applied make-up: "feature" names the make-up feature, and the feature's own
 * parameters are collected in getFeatureParams() until they are committed into the event.
 */
public class YMKApplyBaseEvent extends CLFlurryEvent {

    private YMKFeatures.EventFeature feature;
    private final FeatureParams featureParams = new FeatureParams();

    YMKApplyBaseEvent(String name) {
        super(name, null);
        params = new HashMap<>();
    }

    YMKApplyBaseEvent(String name, YMKFeatures.EventFeature feature) {
        this(name);
        this.feature = feature;
    }

    /**
     * Feature parameters waiting to be put into the event.
     */
    public final class FeatureParams {
        private final Map<String, String> pending = new HashMap<>();

        public void put(String key, String value) {
            if (value != null) {
                pending.put(key, value);
            }
        }

        /**
         * Puts the collected parameters into the event and starts a new collection.
         */
        public void commit() {
            params.putAll(pending);
            pending.clear();
        }
    }

    public FeatureParams getFeatureParams() {
        return featureParams;
    }

    /**
     * The feature later values belong to; null for none.
     */
    public void setFeature(YMKFeatures.EventFeature feature) {
        this.feature = feature;
    }

    /**
     * Records a bare value for the current feature, under the feature's name.
     */
    public void setValue(String value) {
        if (feature != null) {
            featureParams.put(feature.getName(), value);
        }
    }

    public void setLookGuid(String lookGuid) {
        params.put("look_guid", lookGuid);
    }

    /**
     * Puts "feature" and the collected feature parameters into the event.
     */
    void putFeatureParams() {
        if (feature != null) {
            params.put("feature", feature.getName());
        }
        featureParams.commit();
    }

    void prepareParams() {
        putFeatureParams();
    }

    /**
     * Fills the event's parameters; call before send().
     */
    public final YMKApplyBaseEvent prepare() {
        prepareParams();
        return this;
    }

    /**
     * Records each effect parameter (name and value) for the feature.
     */
    public static void fillEffectParams(YMKFeatures.EventFeature feature, List<DataEditParam.Item> items, YMKApplyBaseEvent event) {
        event.setFeature(feature);
        for (DataEditParam.Item item : items) {
            event.featureParams.put(item.getName(), item.getValue());
        }
    }

    /**
     * Sends the event for the feature with every make-up setting of the recipe's state.
     */
    public static void report(YMKFeatures.EventFeature feature, Recipe recipe, YMKApplyBaseEvent event) {
        if (recipe != null) {
            recipe.getMakeupState().reportEvents(event);
        }
        event.setFeature(feature);
        event.prepare().send();
    }
}
