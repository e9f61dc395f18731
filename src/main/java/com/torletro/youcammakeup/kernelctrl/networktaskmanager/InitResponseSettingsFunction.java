/*
 * Applies an init response to the SDK settings as a pass-through step in the init chain, then
 * returns the same response. It updates the stored domains, stores the API key with its expiry
 * value, and sets the sharpen-face and enlarge-eye flags from the nested sdkSetting.generalSetting
 * object.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.torletro.youcammakeup.kernelctrl.settings.SdkSettings;
import com.google.common.primitives.Longs;
import com.pf.common.utility.Log;

import io.reactivex.functions.Function;

import org.json.JSONObject;

final class InitResponseSettingsFunction implements Function<InitResponse, InitResponse> {

    private static final InitResponseSettingsFunction INSTANCE = new InitResponseSettingsFunction();

    private InitResponseSettingsFunction() {
    }

    public static Function<InitResponse, InitResponse> getInstance() {
        return INSTANCE;
    }

    @Override
    public InitResponse apply(InitResponse res) {
        Log.b("SDKInitHandler", "[startInit] update setting by response start");
        // Domains are written under SdkInitHandler.lock before the key and the feature flags are
        // stored.
        SdkInitHandler.updateDomainByResponse(res);
        String apiKey = res.getJson().optString("apikey");
        String expiredDate = res.getJson().optString("expiredDate");
        Long having = -1L;
        // optString gives an empty string for a missing key, so tryParse still runs and returns
        // null for that or for any non-numeric text; a null result is stored as -1, while text of
        // digits is stored as that long.
        if (expiredDate != null) {
            having = Longs.tryParse(expiredDate);
        }
        // An empty API key is stored as the empty string.
        SdkSettings.getInstance().setApiKey(TextUtils.isEmpty(apiKey) ? "" : apiKey, having != null ? having : -1);

        JSONObject sdkSetting = res.getJson().optJSONObject("sdkSetting");
        // Both flags start false and are always written, so a response without sdkSetting or
        // generalSetting switches both features off.
        boolean enableEnlargeEye = false;
        boolean enableSharpenFace = false;
        if (sdkSetting != null) {
            JSONObject generalSetting = sdkSetting.optJSONObject("generalSetting");
            if (generalSetting != null) {
                enableSharpenFace = generalSetting.optBoolean("isEnableSharpenface", false);
                enableEnlargeEye = generalSetting.optBoolean("isEnableEnlargeEye", false);
            }
        }

        SdkSettings.getInstance().setSharpenFaceEnabled(enableSharpenFace);
        SdkSettings.getInstance().setEnlargeEyeEnabled(enableEnlargeEye);

        Log.b("SDKInitHandler", "[startInit] update setting by response end");

        return res;
    }
}
