/*
 * Names three build modes and lets each constant check whether it matches the mode string set in
 * the app's resources.
 */
package com.torletro.youcammakeup.setting;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.R;

public enum BuildMode {
    NORMAL,
    SECRET,
    BRAND;

    public boolean isCurrent() {
        String mode = AppContext.getContext().getString(R.string.FN_ENABLE_INPUT_SKU_SECRET_IDS);
        return name().equalsIgnoreCase(mode);
    }
}
