/*
 * Immutable value for one downloaded item. The id, type and download time go to their own columns
 * in DownloadedItemDao. Every other field is written by toJson into the "item" object of the
 * Metadata JSON. The constructor swaps null strings for "" so the getters and toJson never handle
 * null text; the folder and type are kept as given.
 */
package com.torletro.youcammakeup.database.ymk.download;

import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.database.ymk.unzipped.UnzippedFolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloaded item (look, SKU...) as the DownloadedItem table keeps it: its id, kind and download
 * time, and the rest as JSON.
 */
public final class DownloadedItem {
    private final String downloadId;
    private final String id;
    private final long downloadTime;
    private final UnzippedFolder folder;
    private final CategoryType type;
    private final String subCategory;
    private final String extraInfo;
    private final boolean builtIn;
    private final String source;
    private final String extra;

    public DownloadedItem(String downloadId, String id, long downloadTime, UnzippedFolder folder, CategoryType type,
                          String subCategory, String extraInfo, boolean builtIn, String source, String extra) {
        // org.json's put drops a key when its value is null, so without this swap toJson would
        // omit those keys instead of writing "".
        this.downloadId = nullToEmpty(downloadId);
        this.id = nullToEmpty(id);
        this.downloadTime = downloadTime;
        this.folder = folder;
        this.type = type;
        this.subCategory = nullToEmpty(subCategory);
        this.extraInfo = nullToEmpty(extraInfo);
        this.builtIn = builtIn;
        this.source = nullToEmpty(source);
        this.extra = nullToEmpty(extra);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public String getId() {
        return id;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public UnzippedFolder getFolder() {
        return folder;
    }

    public CategoryType getType() {
        return type;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public String getSource() {
        return source;
    }

    /**
     * The item's fields that have no column of their own.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("downloadId", downloadId);
            // A null folder is written as path "" and version 0.
            json.put("folder", folder == null ? "" : folder.getPath());
            json.put("folderVersion", folder == null ? 0 : folder.getVersion());
            json.put("subCategory", subCategory);
            json.put("extraInfo", extraInfo);
            json.put("builtIn", builtIn);
            json.put("source", source);
            json.put("extra", extra);
        } catch (JSONException e) {
            // Rethrown as an unchecked exception so that callers do not have to handle
            // JSONException.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
