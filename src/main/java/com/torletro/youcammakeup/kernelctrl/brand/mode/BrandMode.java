package com.torletro.youcammakeup.kernelctrl.brand.mode;

import android.content.res.Resources;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.R;
import com.torletro.youcammakeup.setting.BuildMode;

/**
 * Brand mode: a build made for one brand (BuildMode.BRAND), whose id is the build's store name.
 */
public final class BrandMode {

    private BrandMode() {
    }

    /**
     * True in a BRAND build. A build without the mode resource counts as not brand.
     */
    public static boolean isEnabled() {
        try {
            return BuildMode.BRAND.isCurrent();
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /**
     * The brand's id (the build's store name) in brand mode, else "".
     */
    public static String getBrandId() {
        if (!isEnabled()) {
            return "";
        }
        return AppContext.getContext().getString(R.string.FN_STORE_NAME);
    }
}
