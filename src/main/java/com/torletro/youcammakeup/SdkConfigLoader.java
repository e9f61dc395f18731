/*
 * Loads the SDK configuration once, during class initialization, into the public config field.
 * Each source holds Base64 text that decodes to a JSON object, and Config copies its named string
 * fields and domain list out of that object. If every source fails, an empty Config is returned,
 * and its isValid is false, so callers check isValid instead of catching exceptions.
 */
package com.torletro.youcammakeup;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.MoreObjects;
import com.google.common.io.CharStreams;
import com.pf.common.PfCommons;
import com.pf.common.text.CharsetNames;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.torletro.uma.internal.SneakyThrow;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdkConfigLoader {

    private static final String sExternalConfigPath = "renvivel/mcsdk/config.json";
    private static final String sAssetConfigPath = "makeupcamsdk/config.json";

    /**
     * Most load and parse failures end in the empty Config rather than escaping from class
     * initialization.
     */
    public static final Config config = loadConfig();

    // Prefers the config on external storage, then tries the bundled asset up to three times.
    private static Config loadConfig() {
        File file = new File(Environment.getExternalStorageDirectory(), sExternalConfigPath);
        if (file.exists()) {
            try (InputStream is = new FileInputStream(file)) {
                return parseConfig(is);
            } catch (Throwable e) {
                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
        }

        for (int i = 0; i < 3; ++i) {
            try (InputStream is = PfCommons.getContext().getAssets().open(sAssetConfigPath)) {
                return parseConfig(is);
            } catch (Throwable e) {
                Log.d("SdkConfig", "Parse assets config.json failed.", e);
                // Pauses only between attempts, never after the third, so the asset path waits at
                // most 2 × 500 ms (after i = 0 and after i = 1).
                if (i < 2) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }

        // The no-argument Config leaves valid false, so isValid reports false.
        return new Config();
    }

    // The config file holds Base64-encoded JSON.
    private static Config parseConfig(InputStream is) {
        // The reader uses the platform default charset, which is enough because Base64 text is
        // plain ASCII.
        try (Reader reader = new InputStreamReader(is)) {
            String json = CharStreams.toString(reader);
            String charset = CharsetNames.DEFAULT;
            // Malformed Base64 makes decode throw IllegalArgumentException, which reaches
            // loadConfig's catch through propagate.
            byte[] decoded = Base64.decode(json, Base64.NO_WRAP);
            String decodedJson = new String(decoded, charset);
            JSONObject obj = new JSONObject(decodedJson);
            return new Config(obj);
        } catch (Throwable e) {
            // Rethrows the original exception unchanged and unwrapped, including checked ones such
            // as JSON or encoding errors, so parseConfig needs no throws clause.
            throw SneakyThrow.propagate(e);
        }
    }

    public static final class Config {
        public final String countlyId;
        public final String apiKey;
        public final String platform;

        public final String product;
        public final String version;
        public final String versionType;
        public final List<String> domains;
        /**
         * True only for configs built from JSON; isValid also requires every field to be present.
         */
        private final boolean valid;

        Config() {
            countlyId = null;
            apiKey = null;
            platform = null;
            product = null;
            version = null;
            versionType = null;
            domains = null;
            valid = false;
        }

        Config(JSONObject obj) {
            // A missing key leaves the field null, which isValid treats like an empty string.
            countlyId = obj.optString("COUNTLY_ID", null);
            apiKey = obj.optString("API_KEY", null);
            platform = obj.optString("PARAMETER_PLATFORM", null);
            product = obj.optString("PARAMETER_PRODUCT", null);
            version = obj.optString("PARAMETER_VERSION", null);
            versionType = obj.optString("PARAMETER_VERSION_TYPE", null);
            domains = parseDomains(obj);
            valid = true;
        }

        private static List<String> parseDomains(JSONObject obj) {
            // A missing or non-array DOMAINS gives a null list, which hasValidDomains rejects.
            JSONArray array = obj.optJSONArray("DOMAINS");
            if (array == null) {
                return null;
            }

            List<String> builder = new ArrayList<>();
            for (int ix = 0; ix < array.length(); ++ix) {
                String domain = array.optString(ix, null);
                // Empty entries are dropped, so ["x", ""] yields ["x"]. The returned list cannot
                // be modified.
                if (!TextUtils.isEmpty(domain)) {
                    builder.add(domain);
                }
            }
            return Collections.unmodifiableList(builder);
        }

        public boolean isValid() {
            boolean ok = valid
                    && !TextUtils.isEmpty(countlyId)
                    && !TextUtils.isEmpty(apiKey)
                    && !TextUtils.isEmpty(platform)
                    && !TextUtils.isEmpty(product)
                    && !TextUtils.isEmpty(version)
                    && !TextUtils.isEmpty(versionType)
                    && hasValidDomains();
            return ok;
        }

        private boolean hasValidDomains() {
            // An empty list also fails: DOMAINS: [""] parses to an empty list and makes isValid
            // false.
            if (CollectionUtils.isEmpty(domains)) {
                return false;
            }

            for (String domain : domains) {
                if (TextUtils.isEmpty(domain)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(Config.class)
                    .add("COUNTLY_ID", countlyId)
                    .add("API_KEY", apiKey)
                    .add("PARAMETER_PLATFORM", platform)
                    .add("PARAMETER_PRODUCT", product)
                    .add("PARAMETER_VERSION", version)
                    .add("PARAMETER_VERSION_TYPE", versionType)
                    .add("DOMAINS", domains)
                    .toString();
        }
    }
}
