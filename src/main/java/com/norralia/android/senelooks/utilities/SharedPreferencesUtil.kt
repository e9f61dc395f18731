/*
 * Reads and writes a distributor id, a per-install random id and the chosen language in the app's
 * default shared preferences. Each method fetches the preferences itself and writes with apply(),
 * so values reach disk asynchronously but are visible to later reads at once.
 */
package com.norralia.android.senelooks.utilities

import android.content.Context
import android.preference.PreferenceManager
import java.util.UUID

class SharedPreferencesUtil {

    companion object {

        private const val PREF_DIST_ID = "dist_id"
        private const val PREF_UNIQUE_ID = "pref_unique_id"
        private const val PREF_CURRENT_LANG = "current_lang"

        fun getDistId(context: Context): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt(PREF_DIST_ID, 0)
        }

        fun setDistId(context: Context, distId: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putInt(PREF_DIST_ID, distId).apply()
        }

        /**
         * The id is created lazily. The first call, or any call while the stored value is empty,
         * generates a new random UUID and stores it, and later calls return that same value.
         */
        fun getUUID(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val id = prefs.getString(PREF_UNIQUE_ID, "") ?: ""
            if (id.isEmpty()){
                return createUUID(context)
            }
            return id
        }

        private fun createUUID(context: Context): String {
            val uuid = UUID.randomUUID().toString()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(PREF_UNIQUE_ID, uuid).apply()
            return uuid
        }

        fun getCurrentLang(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // An unset key falls back to Util.currentLanguage, which is the device locale language
            // unless it has been reassigned.
            return prefs.getString(PREF_CURRENT_LANG, Util.currentLanguage) ?: Util.currentLanguage
        }

        fun setCurrentLang(context: Context, distId: String) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.edit().putString(PREF_CURRENT_LANG, distId).apply()
        }
    }
}
