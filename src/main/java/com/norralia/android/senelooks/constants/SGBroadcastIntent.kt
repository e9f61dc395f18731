/*
 * Holds the action string for the language-changed broadcast intent.
 */
package com.norralia.android.senelooks.constants

class SGBroadcastIntent {

    companion object {
        var languageChanged = "com.norralia.android.senelooks.SGBroadcastIntent.language_changed"
    }

}
