package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Describe download statistics for Look.
 */
public class MCSDKDownloadLookEvent extends CLFlurryEvent {
    /**
     * A building helper.
     * <p>
     * Required parameters are constructor param. Others are optional.
     */
    public static final class Builder {
        // Required
        private final Status status;
        private final Source source;
        // Optional
        private String lookGuid;
        private long diffTimeMillis;
        private String sizeText;
        private boolean isLook;

        /**
         * @param status parameter. Must assign.
         * @param source parameter. Must assign.
         */
        public Builder(Status status, Source source) {
            // Status must not be null, because the event constructor reads status.name.
            this.status = status;
            this.source = source;
        }

        /**
         * @param guid look_guid. Optional. Can be null.
         * @return This
         */
        public Builder setLookGuid(String guid) {
            this.lookGuid = guid;
            return this;
        }

        /**
         * @param fileSize the file size, reported divided by 1000 with three decimals
         * @return This
         */
        public Builder setFileSize(long fileSize) {
            // Divides by 1000 and keeps three decimals: 1500 gives "1.500". Locale.US is passed,
            // so the decimal separator is always a dot.
            this.sizeText = String.format(Locale.US, "%1.3f", fileSize / 1000.0);
            return this;
        }

        /**
         * diff_time_n value. Optional, only reported when positive.
         * @param millis diff time
         * @return This
         */
        public Builder setDiffTime(long millis) {
            this.diffTimeMillis = millis;
            return this;
        }

        /**
         * @param isLook true if resource type is Look
         * @return this
         */
        public Builder setLook(boolean isLook) {
            this.isLook = isLook;
            return this;
        }

        /**
         * Send this event unless the source is UNKNOWN.
         */
        public void send() {
            // Events from the UNKNOWN source are dropped without being built.
            if (source == Source.UNKNOWN) {
                return;
            }

            new MCSDKDownloadLookEvent(this).send();
        }
    }

    /**
     * Download status reported in the event.
     */
    public enum Status {
        /**
         * The second value is the key under which a positive diff time is reported for this
         * status: start, complete and available map to diff_time_1, 2 and 3.
         */
        CLICK_DOWNLOAD("click_download", ""),
        START_DOWNLOAD("start_download", "diff_time_1"),
        COMPLETE_DOWNLOAD("complete_download", "diff_time_2"),
        LOOK_AVAILABLE("look_available", "diff_time_3"),
        FAIL_DOWNLOAD("fail_download", ""),
        ;

        private final String name;
        private final String diffKey;

        Status(String name, String diffKey) {
            this.name = name;
            this.diffKey = diffKey;
        }
    }

    /**
     * Source refers to location where the download action triggered.
     */
    public enum Source {
        UNKNOWN("unknown"),
        STORE("store"),
        CAM("cam")
        ;

        private final String name;

        Source(String name) {
            this.name = name;
        }
    }

    private MCSDKDownloadLookEvent(Builder builder) {
        super("MCSDK_download_look");
        Map<String, String> params = new HashMap<>();
        params.put("ver", "1");
        // Required in constructor
        params.put("status", builder.status.name);
        params.put("source", builder.source.name);
        // Option
        if (!TextUtils.isEmpty(builder.lookGuid)) {
            params.put("look_guid", builder.lookGuid);
        }
        // Stays null if setFileSize was never called; setParams then removes it.
        params.put("size", builder.sizeText);
        // Zero or negative diff times are not reported.
        if (builder.diffTimeMillis > 0) {
            params.put(builder.status.diffKey, Long.toString(builder.diffTimeMillis));
        }
        setParams(params);
    }
}
