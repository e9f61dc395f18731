package com.torletro.youcammakeup.kernelctrl.c;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.kernelctrl.brand.mode.BrandMode;

import java.util.Locale;

/**
 * Start-up settings worked out from the device: the country (from the SIM, else the network,
 * else the locale) and whether the build starts straight into one brand.
 */
public enum QuickLaunchSettings {
    INSTANCE;

    private static volatile String countryCode;

    /**
     * A brand build launches straight into its brand.
     */
    public boolean isEnabled() {
        return BrandMode.isEnabled();
    }

    /**
     * The device's country code in upper case, e.g. "TW"; worked out once and kept.
     */
    public static String getCountryCode() {
        String code = countryCode;
        if (code == null) {
            code = detectCountryCode();
            countryCode = code;
        }
        return code;
    }

    private static String detectCountryCode() {
        TelephonyManager telephony = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            String sim = telephony.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                return sim.toUpperCase(Locale.US);
            }
            String network = telephony.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                return network.toUpperCase(Locale.US);
            }
        }
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }
}
