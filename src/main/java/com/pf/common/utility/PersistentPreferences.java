package com.pf.common.utility;

import android.content.SharedPreferences;

/**
 * SharedPreferences whose values outlive the process, e.g. DatabaseSharedPreferences.
 */
public interface PersistentPreferences extends SharedPreferences {

    /**
     * The editor of a PersistentPreferences.
     */
    interface PreferencesEditor extends SharedPreferences.Editor {
    }
}
