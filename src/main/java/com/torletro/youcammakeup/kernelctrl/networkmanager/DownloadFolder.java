package com.torletro.youcammakeup.kernelctrl.networkmanager;

import com.pf.common.AppContext;

import java.io.File;

/**
 * Root folder of everything the SDK downloads, inside the app's files folder.
 */
public final class DownloadFolder {

    private DownloadFolder() {
    }

    public static String getPath() {
        return new File(AppContext.get().getFilesDir(), "download").getAbsolutePath();
    }
}
