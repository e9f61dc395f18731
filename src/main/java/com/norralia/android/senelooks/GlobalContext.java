package com.norralia.android.senelooks;

import android.content.Context;

/**
 * The context the screens read their (localized) strings from: the application, set when the app
 * starts, and replaced by a configuration context when the language changes.
 */
public final class GlobalContext {

    public static Context context;

    private GlobalContext() {
    }

    public static Context getContext() {
        return context;
    }
}
