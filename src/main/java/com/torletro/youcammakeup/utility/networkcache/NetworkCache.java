/*
 * Stores server answers on disk, one UTF-8 file per key in the "networkcache" folder under the
 * app's cache directory. Every read, write, delete and clear holds the same lock, so within the
 * process no call sees another's half-done work. A write goes to a temporary file first and is
 * then renamed into place. SkuRequest builds on this: it is a CachedRequest for SKU metadata whose
 * cache key is made from its guids, secret ids and the current country code.
 */
package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.GetSkuTask;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestProviders;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.AppContext;
import com.pf.common.network.RequestProvider;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The on-disk cache of server answers: one JSON file per key under the app's cache folder. Also
 * holds the SKU metadata request.
 */
public final class NetworkCache {

    private static final String TAG = "NetworkCache";
    private static final Object LOCK = new Object();

    private NetworkCache() {
    }

    static File getFolder() {
        return new File(AppContext.get().getCacheDir(), "networkcache");
    }

    /**
     * Hashing turns any key, even one with "/", "?" or "&", into a fixed-length hex name that is
     * safe for a file, e.g. "provider/status" becomes 32 hex characters plus ".json".
     */
    private static File fileOf(String key) {
        String name = Hashing.md5().hashString(key, StandardCharsets.UTF_8).toString() + ".json";
        return new File(getFolder(), name);
    }

    /**
     * The stored answer of this key, or null.
     */
    public static String get(String key) {
        synchronized (LOCK) {
            File file = fileOf(key);
            // Without a regular file, whether it was never written or was deleted, the answer is
            // null, which callers treat as "no cache".
            if (!file.isFile()) {
                return null;
            }
            try {
                return Files.asCharSource(file, StandardCharsets.UTF_8).read();
            } catch (IOException e) {
                Log.w(TAG, "[get] read failed. key=" + key, e);
                return null;
            }
        }
    }

    public static void put(String key, String json) {
        synchronized (LOCK) {
            File file = fileOf(key);
            File temp = new File(file.getPath() + ".tmp");
            try {
                Files.createParentDirs(file);
                // The whole text goes to the temporary file first, so a failed write leaves the
                // old entry untouched instead of a partial one.
                Files.asCharSink(temp, StandardCharsets.UTF_8).write(json);
                // The old file is removed first so that the rename has a free target name.
                if (file.exists() && !file.delete()) {
                    throw new IOException("Can't replace " + file);
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("Can't rename " + temp + " to " + file);
                }
            } catch (IOException e) {
                Log.w(TAG, "[put] write failed. key=" + key, e);
                // A failure is only logged and the temporary file removed, so put never throws to
                // its callers.
                temp.delete();
            }
        }
    }

    public static void delete(String key) {
        synchronized (LOCK) {
            // Deleting a key that has no file does nothing.
            fileOf(key).delete();
        }
    }

    /**
     * Removes every stored answer.
     */
    public static void clear() {
        synchronized (LOCK) {
            // listFiles gives null when the folder does not exist yet, i.e. nothing was ever
            // stored.
            File[] files = getFolder().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Reads {"status":"OK","skus":[..]} into SKU metadata, in answer order.
     */
    static List<SkuMetadata> parseSkuMetadata(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        // A missing or non-array "skus" gives an empty list instead of an error, while text that
        // is not a JSON object throws.
        JSONArray skus = object.optJSONArray("skus");
        if (skus == null) {
            return Collections.emptyList();
        }
        List<SkuMetadata> result = new ArrayList<>(skus.length());
        for (int i = 0; i < skus.length(); i++) {
            result.add(new SkuMetadata(skus.getJSONObject(i), false));
        }
        return result;
    }

    /**
     * The metadata of up to 30 SKUs by guid. With useCache the cached answer of the same guids
     * is used when there is one.
     */
    public static final class SkuRequest extends CachedRequest<GetSkuTask.Response> {
        private final List<String> guids;
        private final Collection<String> secretIds;

        public SkuRequest(List<String> guids, Collection<String> secretIds, boolean useCache) {
            // The lists are copied, so later changes to the caller's lists change neither the
            // request nor its cache key.
            this.guids = guids != null ? new ArrayList<>(guids) : Collections.<String>emptyList();
            this.secretIds = secretIds != null ? new ArrayList<>(secretIds) : Collections.<String>emptyList();
            // This is only a starting value: a later setCacheStrategy call replaces it, as
            // MetadataByGuidsRequest does.
            setCacheStrategy(useCache ? CacheStrategies.Strategy.CACHE_FIRST : CacheStrategies.Strategy.ALWAYS_NETWORK);
        }

        @Override
        protected RequestProvider createProvider() {
            return RequestProviders.skuMetadata(guids, secretIds);
        }

        @Override
        protected GetSkuTask.Response parse(String json) throws Exception {
            return new GetSkuTask.Response(parseSkuMetadata(json));
        }

        @Override
        protected String getCacheKey() {
            // The country code is part of the key, so after the country changes the same guids
            // read and write a separate entry.
            return "sku/metadata?" + IdListJoiner.join(guids) + "&" + IdListJoiner.join(secretIds)
                    + "&country=" + SettingHelper.getCountryCode();
        }

        /**
         * Returns SkuRequest instead of CachedRequest so that chained calls keep the concrete
         * type.
         */
        @Override
        public SkuRequest setPriority(com.pf.common.network.NetworkTaskManager.TaskPriority priority) {
            super.setPriority(priority);
            return this;
        }

        public io.reactivex.Single<GetSkuTask.Response> build() {
            return toSingle();
        }
    }
}
