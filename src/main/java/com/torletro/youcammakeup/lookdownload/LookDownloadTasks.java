package com.torletro.youcammakeup.lookdownload;

import android.support.annotation.NonNull;

import com.torletro.youcammakeup.clflurry.MCSDKDownloadLookEvent;
import com.torletro.youcammakeup.database.ymk.look.LookMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.download.DownloadListeners;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTask;
import com.pf.common.network.DownloadKey;

import java.io.File;

/**
 * Factory to create downloader.
 */
public final class LookDownloadTasks {
    /**
     * Create a new download task for look.
     * @param look LookMetadata
     * @return a NetworkTask.Builder
     * @see #createTaskForFile(LookMetadata, File)
     */
    public static NetworkTask.Builder createTask(@NonNull LookMetadata look) {
        // Always flags the task as a look, whatever the metadata type. Listeners report under the
        // CAM source with the look's guid and file size.
        return NetworkTask.Builder.forLook(look).setLook(true)
                    .setKey(DownloadKey.Factory.create(look.getDownloadUrl())).build()
                .withListeners(DownloadListeners.create(MCSDKDownloadLookEvent.Source.CAM, look.getGuid(), look.getFileSize()));
    }

    /**
     * Create a new download task for look that downloads into the given file.
     * @param look LookMetadata
     * @param temp the file to download into
     * @return a NetworkTask.Builder
     * @see #createTask(LookMetadata)
     */
    public static NetworkTask.Builder createTaskForFile(@NonNull LookMetadata look, @NonNull File temp) {
        // The look flag is set only when the type equals "Look", ignoring case. The download key
        // is built from the download URL, the same way as in createTask.
        return NetworkTask.Builder.forLookFile(look, temp).setLook("Look".equalsIgnoreCase(look.getType()))
                    .setKey(DownloadKey.Factory.create(look.getDownloadUrl())).build()
                .withListeners(DownloadListeners.create(MCSDKDownloadLookEvent.Source.CAM, look.getGuid(), look.getFileSize()));
    }
}
