/*
 * Maps English language names to Spanish display names in a companion map.
 */
package com.norralia.android.senelooks.localization

class LocalizeES {

    companion object {
        var translate = mapOf(
                "English" to "Inglés",
                "French" to "Francés",
                "Spanish" to "Español")
    }

}
