/*
 * Wraps the JSON object the server sends for one SKU. The constructor reads names, type, dates and
 * status once into final fields, with defaults for missing keys, and turns the "items" array into
 * an immutable list of Item views. The zip URL, MD5 and size getters instead read the kept JSON on
 * every call. toContentValues writes the SkuCache row, storing the whole JSON text beside the
 * indexed columns. Builder assembles such a JSON from a few keys for a SKU the server does not
 * send, and MapParser is a separate Gson helper for string maps.
 */
package com.torletro.youcammakeup.database.ymk.sku;

import android.content.ContentValues;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.pf.common.utility.Log;
import com.pf.ymk.template.Contract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The metadata of one SKU as the server sends it (and as the SkuCache table keeps it in its
 * JsonString column): names, type, dates, the three zips of the SKU and its items.
 */
public class SkuMetadata {
    private static final String TAG = "SkuMetadata";

    public enum StatusCode {
        OK,
        NOT_FOUND,
        NOT_SUPPORT;

        /**
         * The status text wins; without one the numeric code is used (0 OK, 1 NOT_FOUND, 2
         * NOT_SUPPORT). Anything else is OK.
         */
        static StatusCode of(String status, int code) {
            if (!Strings.isNullOrEmpty(status)) {
                // Trimming and upper-casing let " not_found " match NOT_FOUND. Text that matches
                // no constant, such as "PENDING", falls through to the numeric code, so "PENDING"
                // with code 2 gives NOT_SUPPORT.
                String name = status.trim().toUpperCase();
                // The text "NOT_SUPPORTED" is accepted as an alias, because the constant's own
                // name is NOT_SUPPORT.
                if ("NOT_SUPPORTED".equals(name)) {
                    return NOT_SUPPORT;
                }
                for (StatusCode value : values()) {
                    if (value.name().equals(name)) {
                        return value;
                    }
                }
            }
            return code == 1 ? NOT_FOUND : code == 2 ? NOT_SUPPORT : OK;
        }
    }

    private final JSONObject json;
    private final boolean deleted;
    private final String guid;
    private final String skuGuid;
    private final StatusCode status;
    private final String name;
    private final String longName;
    private final String vendor;
    private final String type;
    private final String subType;
    private final String featureType;
    private final long lastModified;
    private final long startDate;
    private final long endDate;
    private final String thumbnail;
    private final List<Item> items;

    /**
     * Takes the deleted flag from the JSON's "isDeleted" key, or false when the key is absent.
     */
    public SkuMetadata(JSONObject json) {
        this(json, json.optBoolean("isDeleted", false));
    }

    /**
     * The explicit flag wins over any "isDeleted" key in the JSON, and only this flag reaches the
     * IS_DELETED column.
     */
    public SkuMetadata(JSONObject json, boolean deleted) {
        this.json = json;
        this.deleted = deleted;
        guid = json.optString("guid", "");
        // Without a "skuGuid" key this is the guid, so {"guid":"A"} gives getSkuGuid() "A"; a JSON
        // without "guid" gives "" for both.
        skuGuid = json.optString("skuGuid", guid);
        status = StatusCode.of(json.optString("status", ""), json.optInt("statusCode", 0));
        name = json.optString("name", "");
        longName = json.optString("longName", "");
        vendor = json.optString("vendor", "");
        type = json.optString("type", "");
        subType = json.optString("subType", "");
        // Falls back to the already-read type, so a SKU with type "lipstick" and no featureType
        // reports featureType "lipstick".
        featureType = json.optString("featureType", type);
        // Missing dates become 0; for endDate, toContentValues turns 0 into "no end".
        lastModified = json.optLong("lastModified", 0);
        startDate = json.optLong("startDate", 0);
        endDate = json.optLong("endDate", 0);
        thumbnail = json.optString("thumbnail", "");
        // optJSONArray gives null when "items" is missing or is not an array, and parseItems turns
        // that null into an empty list.
        items = parseItems(json.optJSONArray("items"));
    }

    private static List<Item> parseItems(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        ImmutableList.Builder<Item> items = ImmutableList.builder();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped, so [{…}, 5, {…}] yields two items, and
            // list positions may differ from array positions.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new Item(item));
            }
        }
        return items.build();
    }

    /**
     * Returns the held object itself. Changes made to it show through the lazily read getters and
     * the Items, but not through fields the constructor already read.
     */
    public JSONObject getJson() {
        return json;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public String getGuid() {
        return guid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public StatusCode getStatus() {
        return status;
    }

    public StatusCode getStatusCode() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getLongName() {
        return longName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getFeatureType() {
        return featureType;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * The zip getters read the JSON on each call: "" when a URL or MD5 is absent, 0 when a size is
     * absent.
     */
    public String getContentZipUrl() {
        return json.optString("contentZipUrl", "");
    }

    public String getContentZipMd5() {
        return json.optString("contentZipMd5", "");
    }

    public long getContentZipSize() {
        return json.optLong("contentZipSize", 0);
    }

    public String getImageZipUrl() {
        return json.optString("imageZipUrl", "");
    }

    public String getImageZipMd5() {
        return json.optString("imageZipMd5", "");
    }

    public long getImageZipSize() {
        return json.optLong("imageZipSize", 0);
    }

    public String getDfpZipUrl() {
        return json.optString("dfpZipUrl", "");
    }

    public String getDfpZipMd5() {
        return json.optString("dfpZipMd5", "");
    }

    public long getDfpZipSize() {
        return json.optLong("dfpZipSize", 0);
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * The item with this guid, or null.
     */
    public Item getItem(String itemGuid) {
        // Linear scan that returns the first match. Items without a guid report "", so they match
        // an itemGuid of ""; a null argument never matches.
        for (Item item : items) {
            if (item.getGuid().equals(itemGuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The SkuCache row of this SKU. An end date of 0 means "no end" and is stored as
     * Long.MAX_VALUE, so the date filter of SkuCacheDao.getSkusByType keeps the SKU.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.SkuCacheTable.EXT_ID, guid);
        values.put(Contract.SkuCacheTable.SKU_TYPE, type);
        values.put(Contract.SkuCacheTable.SKU_START_DATE, startDate);
        values.put(Contract.SkuCacheTable.SKU_END_DATE, endDate == 0 ? Long.MAX_VALUE : endDate);
        // The full JSON, including items and zip fields that have no column of their own, goes
        // into the JsonString column.
        values.put(Contract.SkuCacheTable.JSON_STRING, json.toString());
        values.put(Contract.SkuCacheTable.IS_DELETED, deleted ? 1 : 0);
        return values;
    }

    @Override
    public String toString() {
        return "SkuMetadata{guid=" + guid + ", type=" + type + ", lastModified=" + lastModified + ", status=" + status + "}";
    }

    /**
     * One item (shade) of the SKU.
     */
    public static final class Item {
        private final JSONObject json;

        Item(JSONObject json) {
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        public String getGuid() {
            return json.optString("guid", "");
        }

        public String getDescription() {
            return json.optString("description", "");
        }

        public String getThumbnail() {
            return json.optString("thumbnail", "");
        }

        public String getShoppingUri() {
            return json.optString("shoppingUri", "");
        }

        public String getFreeSampleUri() {
            return json.optString("freeSampleUri", "");
        }

        public String getMoreInfoUri() {
            return json.optString("moreInfoUri", "");
        }

        public boolean isHot() {
            return json.optBoolean("isHot", false);
        }

        public String getCustomerInfo() {
            return json.optString("customerInfo", "");
        }
    }

    /**
     * Reads a JSON object whose values are strings (for example names by locale) into a map.
     */
    public static final class MapParser {
        private static final Gson GSON = new Gson();

        public Map<String, String> parse(String json) {
            // Null or empty input gives an empty, immutable map without calling Gson.
            if (Strings.isNullOrEmpty(json)) {
                return Collections.emptyMap();
            }
            try {
                Map<String, String> map = GSON.fromJson(json, new SkuStringMapType(this).getType());
                // Gson returns null for input such as "null", which is mapped to an empty map as
                // well.
                return map == null ? Collections.<String, String>emptyMap() : map;
            } catch (Throwable t) {
                Log.d(TAG, "parse map failed: " + json, t);
                return Collections.emptyMap();
            }
        }
    }

    /**
     * Builds the metadata of a SKU that is not sent by the server (a SKU set seen as a SKU).
     */
    public static final class Builder {
        /**
         * build() passes this same object to the new SkuMetadata, so builder calls made after
         * build() show through its getJson and zip getters, though not through fields read at
         * build time.
         */
        private final JSONObject json = new JSONObject();

        public Builder(String guid) {
            put("guid", guid);
        }

        public Builder skuGuid(String skuGuid) {
            return put("skuGuid", skuGuid);
        }

        public Builder lastModified(long lastModified) {
            return put("lastModified", lastModified);
        }

        public Builder vendor(String vendor) {
            return put("vendor", vendor);
        }

        public Builder type(String type) {
            return put("type", type);
        }

        public Builder name(String name) {
            return put("name", name);
        }

        /**
         * On Android, a null value removes the key, so name(null) leaves the constructor's default
         * "" in place; a JSONException, as for a non-finite number, is rethrown unchecked.
         */
        private Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public SkuMetadata build() {
            // Built metadata is never marked deleted; skuGuid and featureType fall back to guid
            // and type as in the constructor.
            return new SkuMetadata(json, false);
        }
    }
}
