package com.torletro.youcammakeup.setting;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.R;

public enum BuildMode {
    NORMAL,
    SECRET,
    BRAND;

    /**
     * Compares the enum name with the string resource, ignoring case, so "secret" matches SECRET.
     */
    public boolean isCurrent() {
        String mode = Globals.getAppContext().getString(R.string.FN_ENABLE_INPUT_SKU_SECRET_IDS);
        return name().equalsIgnoreCase(mode);
    }
}
