/*
 * Holds an app name, its latest version and two update flags.
 */
package com.norralia.android.senelooks.models

data class CheckApiVersionResponse(
        val appName: String,
        val latestVersion: String,
        val updateAvailable: Boolean,
        val updateRequired: Boolean
)
