/*
 * Maps English language names to French display names in a reassignable companion map.
 */
package com.norralia.android.senelooks.localization

class LocalizeFR {

    companion object {
        var translate = mapOf(
                "English" to "Anglais",
                "French" to "Français",
                "Spanish" to "Espagnol")
    }

}
