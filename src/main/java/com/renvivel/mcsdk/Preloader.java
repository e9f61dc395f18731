/*
 * Preloading runs lazily as a Completable. Each JSON asset in the looks folder names a look: its
 * metadata is parsed, its zip is copied out of the assets into the cache directory and handed to
 * the makeup download helper, and then the copy is removed. A failure in one look is caught and
 * reported through the callback wrapper, while a failure listing the folder ends the whole
 * preload.
 */
package com.renvivel.mcsdk;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.renvivel.mcsdk.internal.ErrorCodes;
import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.DownloadMakeupHelper;
import com.pf.common.AppContext;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import org.json.JSONObject;

import io.reactivex.Completable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Installs the looks bundled in the app's assets at init, so they can be applied without a
 * download. The preload folder holds <code>looks/&lt;name&gt;.json</code>, the look's metadata as
 * the content server sends it, beside <code>looks/&lt;name&gt;.zip</code>, the look's package.
 * A look that fails is recorded as a preload error of the feature "look"; the others go on.
 */
final class Preloader {

    private static final String TAG = "Preloader";
    static final String FEATURE_LOOK = "look";
    private static final String LOOK_FOLDER = "looks";

    private final Path path;
    private final MakeupLib.InitialCallbackWrapper callbackWrapper;

    Preloader(@NonNull Path path, @NonNull MakeupLib.InitialCallbackWrapper callbackWrapper) {
        this.path = path;
        this.callbackWrapper = callbackWrapper;
    }

    /**
     * Nothing runs until the Completable is subscribed; an exception thrown by preloadLooks
     * reaches the subscriber as an error.
     */
    Completable preload() {
        return Completable.fromAction(this::preloadLooks);
    }

    private void preloadLooks() throws Exception {
        Context context = AppContext.get();
        AssetManager assets = context.getAssets();
        String folder = IO.toFolderPath(path.filePath) + LOOK_FOLDER;
        String[] names = assets.list(folder);
        // A null list means there is nothing to preload, so the Completable completes without
        // recording any error.
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.endsWith(".json")) {
                continue;
            }
            // Strips the extension, so "glam.json" pairs with "glam.zip" in the same folder.
            String baseName = name.substring(0, name.length() - ".json".length());
            try {
                preloadLook(context, folder + "/" + name, folder + "/" + baseName + ".zip");
            } catch (Throwable t) {
                Log.error(TAG, "preload look failed. name=" + baseName, t);
                callbackWrapper.recordPreloadError(FEATURE_LOOK, ErrorCodes.toErrorCode(t));
            }
        }
    }

    private static void preloadLook(Context context, String metadataAsset, String zipAsset) throws Exception {
        MakeupItemMetadata look;
        try (Reader reader = new InputStreamReader(context.getAssets().open(metadataAsset), StandardCharsets.UTF_8)) {
            look = new MakeupItemMetadata(new JSONObject(CharStreams.toString(reader)));
        }

        // The helper takes a File, so the zip is first copied from the assets into the cache
        // directory, named by the look's GUID.
        File zipFile = new File(context.getCacheDir(), "preload_" + look.getGuid() + ".zip");
        try {
            try (InputStream in = context.getAssets().open(zipAsset);
                 OutputStream out = new FileOutputStream(zipFile)) {
                ByteStreams.copy(in, out);
            }
            // blockingGet waits on the calling thread for the install and rethrows its error,
            // which preloadLooks then records.
            DownloadMakeupHelper.Builder.forLook(look, zipFile)
                    .setCacheStrategy(CacheStrategy.CACHE_FIRST)
                    .build()
                    .download()
                    .blockingGet();
            Log.info(TAG, "look preloaded. guid=" + look.getGuid());
        } finally {
            // Runs whether the install succeeded or not; a failed delete is only logged.
            if (zipFile.exists() && !zipFile.delete()) {
                Log.warn(TAG, "delete " + zipFile + " failed");
            }
        }
    }
}
