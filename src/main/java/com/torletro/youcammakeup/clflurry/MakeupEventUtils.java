package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;

import java.util.List;

/**
 * Records make-up settings as feature parameters of an event: for feature f, "f_palette",
 * "f_pattern" and "f_intensity". An unset setting (no palette and no pattern) records nothing.
 */
public final class MakeupEventUtils {

    private MakeupEventUtils() {
    }

    public static void addSetting(YMKFeatures.EventFeature feature, MakeupState.BaseMakeupSetting setting, YMKApplyBaseEvent event) {
        put(feature.getName(), setting, event);
    }

    /**
     * Several settings of one feature, numbered from 0: "f_0_palette", "f_1_palette", ...
     */
    public static void addSettings(YMKFeatures.EventFeature feature, List<MakeupState.BaseMakeupSetting> settings, YMKApplyBaseEvent event) {
        for (int i = 0; i < settings.size(); ++i) {
            put(feature.getName() + "_" + i, settings.get(i), event);
        }
    }

    private static void put(String prefix, MakeupState.BaseMakeupSetting setting, YMKApplyBaseEvent event) {
        if (setting == null || (TextUtils.isEmpty(setting.getPaletteId()) && TextUtils.isEmpty(setting.getPatternId()))) {
            return;
        }
        YMKApplyBaseEvent.FeatureParams params = event.getFeatureParams();
        params.put(prefix + "_palette", setting.getPaletteId());
        params.put(prefix + "_pattern", setting.getPatternId());
        params.put(prefix + "_intensity", String.valueOf(setting.getStrength()));
    }
}
