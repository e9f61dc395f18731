/*
 * Reads the content server's JSON list of template ids with Gson into a Result that holds
 * TemplateMetadata items. parse never returns null, and each getter turns a null field, such as
 * one set from a JSON null, into "" or an empty list, so callers need no null checks.
 */
package com.torletro.youcammakeup.template;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * The content server's list of template ids with their last-modified times:
 * {"status": "OK", "result": [{"id": "...", "lastModified": 123, "version": "5.0"}]}.
 */
public final class TemplateMetadata {

    private static final Gson GSON = new Gson();

    @SerializedName("id")
    private String id = "";
    @SerializedName("lastModified")
    private long lastModified;
    @SerializedName("version")
    private String version = "";

    public String getId() {
        return id == null ? "" : id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public static Result parse(String json) {
        Result result = GSON.fromJson(json, Result.class);
        // Gson gives null for empty input, so the caller still gets an empty Result with status ""
        // and no items.
        return result == null ? new Result() : result;
    }

    public static final class Result {
        @SerializedName("status")
        private String status = "";
        @SerializedName("result")
        private List<TemplateMetadata> result = Collections.emptyList();

        public String getStatus() {
            return status == null ? "" : status;
        }

        public List<TemplateMetadata> getItems() {
            return result == null ? Collections.<TemplateMetadata>emptyList() : result;
        }
    }
}
