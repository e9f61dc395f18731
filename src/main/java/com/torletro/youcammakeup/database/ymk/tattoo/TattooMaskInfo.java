/*
 * Holds one TattooMaskInfo row and flattens it to ContentValues. Null strings become empty strings
 * and a null mask list becomes an empty list, so toContentValues never meets null. The mask list
 * passed in is held as is, not copied, so a change the caller makes to that list later shows in
 * getMasks and in the next toContentValues.
 */
package com.torletro.youcammakeup.database.ymk.tattoo;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pf.ymk.template.Contract;

import java.util.Collections;
import java.util.List;

/**
 * One row of the TattooMaskInfo table: the mask images of one tattoo pattern (stored joined with
 * ",") and its profile.
 */
public class TattooMaskInfo {
    private final String patternGuid;
    private final String maskIndex;
    private final List<String> masks;
    private final String profile;
    private final String extra1;
    private final String extra2;

    public TattooMaskInfo(String patternGuid, String maskIndex, List<String> masks, String profile, String extra1,
                          String extra2) {
        this.patternGuid = nullToEmpty(patternGuid);
        this.maskIndex = nullToEmpty(maskIndex);
        // Collections.emptyList is immutable, so adding to the list that getMasks returns fails
        // when the row was built with null masks.
        this.masks = masks == null ? Collections.<String>emptyList() : masks;
        this.profile = nullToEmpty(profile);
        this.extra1 = nullToEmpty(extra1);
        this.extra2 = nullToEmpty(extra2);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getMaskIndex() {
        return maskIndex;
    }

    public List<String> getMasks() {
        return masks;
    }

    public String getProfile() {
        return profile;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.TattooMaskInfoTable.PATTERN_GUID, patternGuid);
        values.put(Contract.TattooMaskInfoTable.MASK_INDEX, maskIndex);
        // TextUtils.join puts "," between the names, so ["a.png", "b.png"] becomes "a.png,b.png"
        // and an empty list becomes "". A mask name must not itself contain ",", or splitting the
        // stored text gives different names.
        values.put(Contract.TattooMaskInfoTable.MASKS, TextUtils.join(",", masks));
        values.put(Contract.TattooMaskInfoTable.PROFILE, profile);
        values.put(Contract.TattooMaskInfoTable.EXTRA1, extra1);
        values.put(Contract.TattooMaskInfoTable.EXTRA2, extra2);
        return values;
    }
}
