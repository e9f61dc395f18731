package com.torletro.youcammakeup.database.ymk.look;

/**
 * A look parsed from a template: its guid and the path of its thumbnail.
 */
public class LookItem {
    private final String guid;
    private final String thumbnailPath;

    public LookItem(String guid, String thumbnailPath) {
        this.guid = guid == null ? "" : guid;
        this.thumbnailPath = thumbnailPath == null ? "" : thumbnailPath;
    }

    public String getGuid() {
        return guid;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
