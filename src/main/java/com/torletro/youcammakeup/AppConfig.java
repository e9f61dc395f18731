package com.torletro.youcammakeup;

import android.os.Build;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's configuration from config.json (read by SdkConfigLoader: the external file first,
 * then the bundled asset).
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The config values; null until load() succeeded.
     */
    public static final class Values {
        public static volatile String countlyId;
        public static volatile String apiKey;
        public static volatile String platform;
        public static volatile String product;
        public static volatile String version;
        public static volatile String versionType;
        public static volatile List<String> domains;

        private Values() {
        }

        /**
         * Takes the values from the loaded config.
         *
         * @return false when the config is missing or incomplete; the values stay as they were
         */
        public static synchronized boolean load() {
            SdkConfigLoader.Config config = SdkConfigLoader.config;
            if (!config.isValid()) {
                return false;
            }
            countlyId = config.countlyId;
            apiKey = config.apiKey;
            platform = config.platform;
            product = config.product;
            version = config.version;
            versionType = config.versionType;
            domains = config.domains;
            return true;
        }
    }

    /**
     * Server addresses.
     */
    public static final class Server {
        /**
         * The domains the SDK init is sent to: the config's DOMAINS, read when used (empty before
         * the config is loaded).
         */
        public static final List<String> INIT_DOMAINS = new AbstractList<String>() {
            @Override
            public String get(int index) {
                return current().get(index);
            }

            @Override
            public int size() {
                return current().size();
            }

            private List<String> current() {
                List<String> domains = Values.domains;
                return domains != null ? domains : Collections.<String>emptyList();
            }
        };

        private Server() {
        }
    }

    /**
     * The Android API level the SDK runs on.
     */
    public static int getBaseLevel() {
        return Build.VERSION.SDK_INT;
    }
}
