/*
 * Models one look-category row as an immutable value. The constructor turns every null argument
 * into "", and toContentValues maps the seven fields to column names for an insert, so no column
 * is ever written as SQL NULL.
 */
package com.torletro.youcammakeup.database.ymk.look;

import android.content.ContentValues;

import com.pf.ymk.template.Contract;

/**
 * One row of the LookCategoryInfo table: a category a look is listed under.
 */
public class LookCategoryInfo {
    private final String lookGuid;
    private final String lookType;
    private final String categoryName;
    private final String extra1;
    private final String extra2;
    private final String extra3;
    private final String extra4;

    /**
     * Any argument may be null; it is kept as "", so every getter returns a non-null string.
     */
    public LookCategoryInfo(String lookGuid, String lookType, String categoryName, String extra1, String extra2,
                            String extra3, String extra4) {
        this.lookGuid = nullToEmpty(lookGuid);
        this.lookType = nullToEmpty(lookType);
        this.categoryName = nullToEmpty(categoryName);
        this.extra1 = nullToEmpty(extra1);
        this.extra2 = nullToEmpty(extra2);
        this.extra3 = nullToEmpty(extra3);
        this.extra4 = nullToEmpty(extra4);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getLookType() {
        return lookType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The three named fields use the Contract column names. The four extra fields go under the
     * literal keys "Extra1" to "Extra4", which must match the table's column names exactly.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.LookCategoryInfoTable.LOOK_GUID, lookGuid);
        values.put(Contract.LookCategoryInfoTable.LOOK_TYPE, lookType);
        values.put(Contract.LookCategoryInfoTable.CATEGORY_NAME, categoryName);
        values.put("Extra1", extra1);
        values.put("Extra2", extra2);
        values.put("Extra3", extra3);
        values.put("Extra4", extra4);
        return values;
    }
}
