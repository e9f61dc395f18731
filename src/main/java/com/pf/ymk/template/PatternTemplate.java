/*
 * Holds one stored pattern and converts it to and from a PatternInfoTable row. The constructor
 * passes text through ColorInfo.nullToEmpty, turns a null thumbnail list into an empty one, and
 * turns a null or empty extra JSON into "{}", so getExtra never parses null or empty text.
 * toContentValues flattens the thumbnails into the THUMBNAIL column with Thumbnails.format, and
 * fromCursor splits them back with Thumbnails.parse. fromCursor returns a plain PatternTemplate,
 * so typed extras must be recovered with PatternInfo.Extra.fromJson applied to getExtraJson.
 */
package com.pf.ymk.template;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * A pattern as stored (PatternInfo table): guid, template section, localized name, thumbnail, the
 * SKU it belongs to, the extra JSON of PatternInfo.Extra, and the mask positions it covers
 * (TemplateConsts.PatternPosition flags).
 */
public class PatternTemplate {
    private final String guid;
    private final String sectionName;
    private final String name;
    private final List<String> thumbnails;
    private final String sourceType;
    private final String supportMode;
    private final float version;
    private final boolean download;
    private final String skuGuid;
    private final String extraJson;
    private final String defaultColor;
    private final String defaultColorGuid;
    private final String textureSupportedMode;
    private final String hiddenInRoom;
    private final int position;

    public PatternTemplate(String guid, String sectionName, String name, List<String> thumbnails, String sourceType,
                           String supportMode, float version, boolean download, String skuGuid, String extraJson,
                           String defaultColor, String defaultColorGuid, String textureSupportedMode, String hiddenInRoom,
                           int position) {
        this.guid = ColorInfo.nullToEmpty(guid);
        this.sectionName = ColorInfo.nullToEmpty(sectionName);
        this.name = ColorInfo.nullToEmpty(name);
        // A non-null list is stored as given, not copied. A null one becomes the immutable empty
        // list, which lets getThumbnail answer "" instead of failing.
        this.thumbnails = thumbnails == null ? Collections.<String>emptyList() : thumbnails;
        this.sourceType = ColorInfo.nullToEmpty(sourceType);
        this.supportMode = ColorInfo.nullToEmpty(supportMode);
        this.version = version;
        this.download = download;
        this.skuGuid = ColorInfo.nullToEmpty(skuGuid);
        // The "{}" default keeps the value parseable, and a null or empty column read back by
        // fromCursor also ends up as "{}" here.
        this.extraJson = extraJson == null || extraJson.isEmpty() ? "{}" : extraJson;
        this.defaultColor = ColorInfo.nullToEmpty(defaultColor);
        this.defaultColorGuid = ColorInfo.nullToEmpty(defaultColorGuid);
        this.textureSupportedMode = ColorInfo.nullToEmpty(textureSupportedMode);
        this.hiddenInRoom = ColorInfo.nullToEmpty(hiddenInRoom);
        this.position = position;
    }

    public String getGuid() {
        return guid;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getName() {
        return name;
    }

    /**
     * The first thumbnail path ("" when there is none).
     */
    public String getThumbnail() {
        // Only the first entry is returned: with paths ["a.png","b.png"] this yields "a.png".
        return thumbnails.isEmpty() ? "" : thumbnails.get(0);
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public float getVersion() {
        return version;
    }

    public boolean isDownload() {
        return download;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getExtraJson() {
        return extraJson;
    }

    /**
     * A value of the extra JSON ("" when absent).
     */
    public String getExtra(String key) {
        try {
            // The JSON is parsed again on every call, so each lookup costs one parse. With
            // {"eyebrow_mode":"1"}, the key "eyebrow_mode" gives "1" and any other key gives "".
            // Malformed text handed straight to the constructor also gives "".
            return new JSONObject(extraJson).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getDefaultColorGuid() {
        return defaultColorGuid;
    }

    public String getTextureSupportedMode() {
        return textureSupportedMode;
    }

    public String getHiddenInRoom() {
        return hiddenInRoom;
    }

    /**
     * The PatternPosition flags of the pattern's masks (-1 when unknown).
     */
    public int getPosition() {
        return position;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.PatternInfoTable.GUID, guid);
        values.put(Contract.PatternInfoTable.CATEGORY, sectionName);
        values.put(Contract.PatternInfoTable.NAME, name);
        // All thumbnails share the one THUMBNAIL column, so format here and parse in fromCursor
        // must stay paired.
        values.put(Contract.PatternInfoTable.THUMBNAIL, Thumbnails.format(thumbnails));
        values.put(Contract.PatternInfoTable.SOURCE, sourceType);
        values.put(Contract.PatternInfoTable.SUPPORT_MODE, supportMode);
        values.put(Contract.PatternInfoTable.VERSION, version);
        // Stored as 1 or 0, and fromCursor takes any non-zero value as true.
        values.put(Contract.PatternInfoTable.IS_DOWNLOAD, download ? 1 : 0);
        values.put(Contract.PatternInfoTable.SKU_GUID, skuGuid);
        // Written exactly as held, so a PatternInfo's Extra JSON reaches the ExtraData column
        // unchanged.
        values.put(Contract.PatternInfoTable.EXTRA_DATA, extraJson);
        values.put(Contract.PatternInfoTable.DEFAULT_COLOR, defaultColor);
        values.put(Contract.PatternInfoTable.DEFAULT_COLOR_GUID, defaultColorGuid);
        values.put(Contract.PatternInfoTable.TEXTURE_SUPPORTED_MODE, textureSupportedMode);
        values.put(Contract.PatternInfoTable.HIDDEN_IN_ROOM, hiddenInRoom);
        // The position flags go to the POSITIONS column and are read back with -1 handed to
        // ColorInfo.integer. This matches the -1 that getPosition documents as unknown.
        values.put(Contract.PatternInfoTable.POSITIONS, position);
        return values;
    }

    public static PatternTemplate fromCursor(Cursor c) {
        // Arguments must follow the constructor's order. The section name comes from the CATEGORY
        // column, mirroring toContentValues.
        return new PatternTemplate(
                ColorInfo.string(c, Contract.PatternInfoTable.GUID),
                ColorInfo.string(c, Contract.PatternInfoTable.CATEGORY),
                ColorInfo.string(c, Contract.PatternInfoTable.NAME),
                Thumbnails.parse(ColorInfo.string(c, Contract.PatternInfoTable.THUMBNAIL)),
                ColorInfo.string(c, Contract.PatternInfoTable.SOURCE),
                ColorInfo.string(c, Contract.PatternInfoTable.SUPPORT_MODE),
                ColorInfo.real(c, Contract.PatternInfoTable.VERSION),
                ColorInfo.integer(c, Contract.PatternInfoTable.IS_DOWNLOAD, 0) != 0,
                ColorInfo.string(c, Contract.PatternInfoTable.SKU_GUID),
                ColorInfo.string(c, Contract.PatternInfoTable.EXTRA_DATA),
                ColorInfo.string(c, Contract.PatternInfoTable.DEFAULT_COLOR),
                ColorInfo.string(c, Contract.PatternInfoTable.DEFAULT_COLOR_GUID),
                ColorInfo.string(c, Contract.PatternInfoTable.TEXTURE_SUPPORTED_MODE),
                ColorInfo.string(c, Contract.PatternInfoTable.HIDDEN_IN_ROOM),
                ColorInfo.integer(c, Contract.PatternInfoTable.POSITIONS, -1));
    }
}
