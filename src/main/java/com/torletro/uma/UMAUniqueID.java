package com.torletro.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this app installation, made on first use and kept in the app's preferences.
 */
public final class UMAUniqueID {

    private static final String PREFERENCES = "UMAUniqueID";
    private static final String KEY_ID = "UNIQUE_ID";

    private UMAUniqueID() {
    }

    public static synchronized String get(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
