/*
 * Holds one StyleInfo row as immutable strings and turns it into ContentValues for an insert. The
 * constructor passes every argument through nullToEmpty, so no getter returns null and every
 * column that toContentValues writes gets a non-null value. Nothing is parsed: inner ratio and
 * feather strength stay as text exactly as given.
 */
package com.torletro.youcammakeup.database.ymk.style;

import android.content.ContentValues;

import com.pf.ymk.template.Contract;

/**
 * One row of the StyleInfo table: a style (inner ratio and feather strength) with its extra values.
 */
public class StyleInfo {
    private final String guid;
    private final String name;
    private final String innerRatio;
    private final String featherStrength;
    private final String extra1;
    private final String extra2;
    private final String extra3;

    public StyleInfo(String guid, String name, String innerRatio, String featherStrength, String extra1, String extra2,
                     String extra3) {
        this.guid = nullToEmpty(guid);
        this.name = nullToEmpty(name);
        this.innerRatio = nullToEmpty(innerRatio);
        this.featherStrength = nullToEmpty(featherStrength);
        this.extra1 = nullToEmpty(extra1);
        this.extra2 = nullToEmpty(extra2);
        this.extra3 = nullToEmpty(extra3);
    }

    /**
     * A missing value is stored as "" rather than SQL NULL, so a query for an empty column has to
     * compare with "" and not use IS NULL.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getInnerRatio() {
        return innerRatio;
    }

    public String getFeatherStrength() {
        return featherStrength;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.StyleInfoTable.GUID, guid);
        values.put(Contract.StyleInfoTable.NAME, name);
        values.put(Contract.StyleInfoTable.INNER_RATIO, innerRatio);
        values.put(Contract.StyleInfoTable.FEATHER_STRENGTH, featherStrength);
        // The three extra columns are keyed by literal names rather than Contract constants, so
        // these keys must match the table's column names exactly.
        values.put("Extra1", extra1);
        values.put("Extra2", extra2);
        values.put("Extra3", extra3);
        return values;
    }
}
