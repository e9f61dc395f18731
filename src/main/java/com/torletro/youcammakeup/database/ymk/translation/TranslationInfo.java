/*
 * Holds one TranslationInfo row, a locale and a default text paired with that locale's text, and
 * converts it to ContentValues. Each null argument becomes an empty string, so the getters and the
 * three columns never carry null.
 */
package com.torletro.youcammakeup.database.ymk.translation;

import android.content.ContentValues;

import com.pf.ymk.template.Contract;

/**
 * One row of the TranslationInfo table: the text of one locale for a default text.
 */
public class TranslationInfo {
    private final String locale;
    private final String defaultText;
    private final String text;

    public TranslationInfo(String locale, String defaultText, String text) {
        this.locale = locale == null ? "" : locale;
        this.defaultText = defaultText == null ? "" : defaultText;
        this.text = text == null ? "" : text;
    }

    public String getLocale() {
        return locale;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public String getText() {
        return text;
    }

    /**
     * All three columns are always written, an empty text included, so a stored row can hold "" as
     * its translation.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Contract.TranslationInfoTable.LOCALE, locale);
        values.put(Contract.TranslationInfoTable.DEFAULT_TEXT, defaultText);
        values.put(Contract.TranslationInfoTable.TEXT, text);
        return values;
    }
}
