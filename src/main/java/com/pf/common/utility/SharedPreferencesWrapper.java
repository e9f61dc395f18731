package com.pf.common.utility;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes one SharedPreferences with short calls; single writes are applied at once
 * (apply), so they need no worker thread.
 */
public final class SharedPreferencesWrapper {

    private final SharedPreferences preferences;

    public SharedPreferencesWrapper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * Removes every value.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
