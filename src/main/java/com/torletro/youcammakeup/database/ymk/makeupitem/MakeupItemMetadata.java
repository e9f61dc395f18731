/*
 * Wraps a server JSON object that describes a downloadable item. The constructor reads guid, id,
 * downloadId, lastModified and components once. id falls back to guid, and downloadId falls back
 * to id. Every other getter reads the wrapped JSON on each call, with a default for a missing key.
 * EMPTY is a shared instance with blank values that isEmpty recognizes.
 */
package com.torletro.youcammakeup.database.ymk.makeupitem;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server metadata of a downloadable item (a look): ids, download and thumbnail URLs, sizes,
 * dates, flags and the ID-system components it needs.
 */
public class MakeupItemMetadata {
    /**
     * A shared placeholder built by the private constructor. isEmpty treats it, null, and any
     * metadata with an empty guid alike.
     */
    public static final MakeupItemMetadata EMPTY = new MakeupItemMetadata();

    private final JSONObject json;
    private final String guid;
    private final String id;
    private final String downloadId;
    private final long lastModified;
    private final List<Component> components;

    private MakeupItemMetadata() {
        json = new JSONObject();
        guid = "";
        id = "";
        downloadId = "";
        lastModified = 0;
        components = Collections.emptyList();
    }

    /**
     * Needs "guid". lastModified may be milliseconds (a number or digits) or an ISO date
     * ("yyyy-MM-dd'T'HH:mm:ss", UTC); any other text throws ParseException.
     */
    public MakeupItemMetadata(JSONObject json) throws JSONException, ParseException {
        // The object is kept, not copied. Later changes to it show through the getters that read
        // the JSON, but not through the five fields set here.
        this.json = json;
        guid = json.getString("guid");
        // The fallbacks chain: {"guid":"g"} gives id "g" and downloadId "g". {"guid":"g","id":"i"}
        // gives id "i" and downloadId "i".
        id = json.optString("id", guid);
        downloadId = json.optString("downloadId", id);
        lastModified = parseTime(json.opt("lastModified"));
        components = parseComponents(json.optJSONArray("components"));
    }

    /**
     * The checks run in this order. Null or JSON null gives 0. A Number gives its long value, with
     * any fraction cut. Otherwise the text is trimmed: empty gives 0, and a whole number gives
     * that value, so "1500" gives 1500. Anything else is parsed as a date, so
     * "1970-01-01T00:00:01" gives 1000.
     */
    private static long parseTime(Object value) throws ParseException {
        if (value == null || JSONObject.NULL.equals(value)) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        Long millis = Longs.tryParse(text);
        if (millis != null) {
            return millis;
        }
        // A new formatter is made on each call, so no formatter is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }

    /**
     * A missing array gives an empty list. Entries that are not JSON objects are skipped, and the
     * rest keep their order in an immutable list.
     */
    private static List<Component> parseComponents(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<Component> components = ImmutableList.builder();
        for (int i = 0; i < array.length(); i++) {
            JSONObject component = array.optJSONObject(i);
            if (component != null) {
                components.add(new Component(component));
            }
        }
        return components.build();
    }

    public static boolean isEmpty(MakeupItemMetadata metadata) {
        return metadata == null || metadata == EMPTY || metadata.guid.isEmpty();
    }

    /**
     * True only when the JSON holds isDeleted as true; null and EMPTY give false.
     */
    public static boolean isDeleted(MakeupItemMetadata metadata) {
        return metadata != null && metadata.json.optBoolean("isDeleted", false);
    }

    public String getGuid() {
        return guid;
    }

    public String getId() {
        return id;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getType() {
        return json.optString("type", "");
    }

    public String getName() {
        return json.optString("name", "");
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl", "");
    }

    public String getThumbnailUrl() {
        return json.optString("thumbnailUrl", "");
    }

    public String getMd5() {
        return json.optString("md5", "");
    }

    /**
     * downloadFileSize is used first, then fileSize when it is absent, and 0 when both are
     * missing.
     */
    public long getFileSize() {
        return json.optLong("downloadFileSize", json.optLong("fileSize", 0));
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * 0 OK, 1 not found, 2 not supported.
     */
    public int getStatusCode() {
        // "statusCode" wins over "status"; when both are missing the result is 0.
        return json.optInt("statusCode", json.optInt("status", 0));
    }

    /**
     * Returns the same value as getStatusCode.
     */
    public int getStatus() {
        return getStatusCode();
    }

    public boolean isLive() {
        return json.optBoolean("isLive", false);
    }

    public boolean isEdit() {
        return json.optBoolean("isEdit", false);
    }

    public String getSubCategory() {
        return json.optString("subCategory", "");
    }

    public String getExtraInfo() {
        return json.optString("extraInfo", "");
    }

    public List<Component> getComponents() {
        return components;
    }

    /**
     * The JSON this metadata was read from.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Returns the same object as getJson.
     */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        // Only guid and lastModified are shown, not the full JSON.
        return getClass().getSimpleName() + "{guid=" + guid + ", lastModified=" + lastModified + "}";
    }

    /**
     * An ID-system component of the item.
     */
    public static final class Component {
        public final String componentId;
        private final String guid;
        private final long fileSize;

        /**
         * componentId falls back to the guid, which is "" when absent; fileSize is 0 when missing.
         */
        Component(JSONObject json) {
            guid = json.optString("guid", "");
            componentId = json.optString("componentId", guid);
            fileSize = json.optLong("fileSize", 0);
        }

        public String getGuid() {
            return guid;
        }

        public long getFileSize() {
            return fileSize;
        }
    }
}
