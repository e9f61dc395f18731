/*
 * Holds one mask row and converts it to and from database form. The constructor passes each text
 * field through ColorInfo.nullToEmpty and replaces each null list with an empty one.
 * toContentValues writes every field to its MaskInfoTable column, flattening the four path lists
 * with Thumbnails.format, and fromCursor reads the same columns back, splitting those lists with
 * Thumbnails.parse. The two methods must name the same columns and pair format with parse, or a
 * stored mask will not read back as it was written.
 */
package com.pf.ymk.template;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.List;

/**
 * One mask of a pattern (MaskInfo table): its image(s), the profile JSON with its anchor points,
 * and for colored masks the color group of its colors.
 */
public class MaskInfo {
    private final String patternGuid;
    private final String maskIndex;
    private final List<String> masks;
    private final String profile;
    private final List<String> thumbnails;
    private final String colorsGuid;
    private final List<String> obbPaths;
    private final List<String> occluderPaths;
    private final int hairWarpStrength;

    public MaskInfo(String patternGuid, String maskIndex, List<String> masks, String profile, List<String> thumbnails,
                    String colorsGuid, List<String> obbPaths, List<String> occluderPaths, int hairWarpStrength) {
        this.patternGuid = ColorInfo.nullToEmpty(patternGuid);
        this.maskIndex = ColorInfo.nullToEmpty(maskIndex);
        // A non-null list is kept as given, not copied, so later changes to the caller's list show
        // through the getters. A null list becomes the immutable empty list, so callers must not
        // add to what the getters return; the same holds for the three lists below.
        this.masks = masks == null ? Collections.<String>emptyList() : masks;
        this.profile = ColorInfo.nullToEmpty(profile);
        this.thumbnails = thumbnails == null ? Collections.<String>emptyList() : thumbnails;
        this.colorsGuid = ColorInfo.nullToEmpty(colorsGuid);
        this.obbPaths = obbPaths == null ? Collections.<String>emptyList() : obbPaths;
        this.occluderPaths = occluderPaths == null ? Collections.<String>emptyList() : occluderPaths;
        this.hairWarpStrength = hairWarpStrength;
    }

    /**
     * The mask's own id: pattern guid and mask index.
     */
    public String getGuid() {
        // For pattern guid "p1" and index "2" this yields "p1_2"; with both fields empty it is
        // just "_".
        return patternGuid + "_" + maskIndex;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    /**
     * The 1-based index of the mask within its pattern, as text.
     */
    public String getMaskIndex() {
        return maskIndex;
    }

    public List<String> getMasks() {
        return masks;
    }

    public String getProfile() {
        return profile;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getColorsGuid() {
        return colorsGuid;
    }

    public List<String> getObbPaths() {
        return obbPaths;
    }

    public List<String> getOccluderPaths() {
        return occluderPaths;
    }

    public int getHairWarpStrength() {
        return hairWarpStrength;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.MaskInfoTable.PATTERN_GUID, patternGuid);
        values.put(Contract.MaskInfoTable.MASK_INDEX, maskIndex);
        // Each list is stored in a single text column, and fromCursor must undo this with
        // Thumbnails.parse on the same column.
        values.put(Contract.MaskInfoTable.MASKS, Thumbnails.format(masks));
        values.put(Contract.MaskInfoTable.PROFILE, profile);
        values.put(Contract.MaskInfoTable.THUMBNAILS, Thumbnails.format(thumbnails));
        values.put(Contract.MaskInfoTable.COLORS_GUID, colorsGuid);
        values.put(Contract.MaskInfoTable.OBB_PATHS, Thumbnails.format(obbPaths));
        values.put(Contract.MaskInfoTable.OCCLUDER_PATHS, Thumbnails.format(occluderPaths));
        // Stored as a plain integer column; no range is checked here or in the constructor.
        values.put(Contract.MaskInfoTable.HAIR_WARP_STRENGTH, hairWarpStrength);
        return values;
    }

    public static MaskInfo fromCursor(Cursor c) {
        // Arguments must follow the constructor's order. The hair warp strength is read with 0
        // handed to ColorInfo.integer, unlike the -1 that PatternTemplate hands over for its
        // positions.
        return new MaskInfo(
                ColorInfo.string(c, Contract.MaskInfoTable.PATTERN_GUID),
                ColorInfo.string(c, Contract.MaskInfoTable.MASK_INDEX),
                Thumbnails.parse(ColorInfo.string(c, Contract.MaskInfoTable.MASKS)),
                ColorInfo.string(c, Contract.MaskInfoTable.PROFILE),
                Thumbnails.parse(ColorInfo.string(c, Contract.MaskInfoTable.THUMBNAILS)),
                ColorInfo.string(c, Contract.MaskInfoTable.COLORS_GUID),
                Thumbnails.parse(ColorInfo.string(c, Contract.MaskInfoTable.OBB_PATHS)),
                Thumbnails.parse(ColorInfo.string(c, Contract.MaskInfoTable.OCCLUDER_PATHS)),
                ColorInfo.integer(c, Contract.MaskInfoTable.HAIR_WARP_STRENGTH, 0));
    }
}
