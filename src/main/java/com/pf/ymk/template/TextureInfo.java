/*
 * Holds a texture's guid, thumbnail paths and extra data, and turns them into a row of the
 * TextureInfo table. The guid and extra data pass through ColorInfo.nullToEmpty, and the
 * thumbnails are copied once, so the getters return what the constructor fixed.
 */
package com.pf.ymk.template;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A texture (TextureInfo table): its guid, its thumbnail paths and extra data.
 */
public class TextureInfo {
    private final String guid;
    private final List<String> thumbnails;
    private final String extraData;

    public TextureInfo(String guid, Collection<String> thumbnails, String extraData) {
        this.guid = ColorInfo.nullToEmpty(guid);
        // The list is copied and wrapped, so later changes to the caller's collection don't show
        // here. A null collection gives an empty list.
        this.thumbnails = thumbnails == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(thumbnails));
        this.extraData = ColorInfo.nullToEmpty(extraData);
    }

    public String getGuid() {
        return guid;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getExtraData() {
        return extraData;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.TextureInfoTable.GUID, guid);
        // Stored as one JSON array text: ["a.png","b.png"] for two paths, "[]" for none.
        values.put(Contract.TextureInfoTable.THUMBNAIL, Thumbnails.format(thumbnails));
        values.put(Contract.TextureInfoTable.EXTRA_DATA, extraData);
        return values;
    }
}
