package com.torletro.youcammakeup.kernelctrl;

import android.os.Environment;

import com.pf.common.AppContext;

import java.io.File;

/**
 * Where the SDK keeps its files.
 */
public final class BaseConfigHelper {

    /**
     * The SDK's root folder: "mcsdk" in the app's external files folder, or in its internal files
     * folder when there is no external storage. Before AppContext is set up it is
     * renvivel/mcsdk on external storage, the folder of the external config files.
     */
    public static final String ROOT_FOLDER = rootFolder();

    private BaseConfigHelper() {
    }

    private static String rootFolder() {
        try {
            AppContext.get();
        } catch (IllegalStateException e) {
            return new File(Environment.getExternalStorageDirectory(), "renvivel/mcsdk").getAbsolutePath();
        }
        File base = AppContext.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = AppContext.getContext().getFilesDir();
        }
        return new File(base, "mcsdk").getAbsolutePath();
    }
}
