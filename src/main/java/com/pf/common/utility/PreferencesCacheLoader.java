package com.pf.common.utility;

import com.google.common.cache.CacheLoader;

/**
 * Makes the DatabaseSharedPreferences of a name the first time the name is asked for.
 */
final class PreferencesCacheLoader extends CacheLoader<String, DatabaseSharedPreferences> {
    @Override
    public DatabaseSharedPreferences load(String name) {
        return new DatabaseSharedPreferences(name);
    }
}
