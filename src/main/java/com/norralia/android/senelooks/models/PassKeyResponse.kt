/*
 * Wraps a single passKey string and carries no other fields.
 */
package com.norralia.android.senelooks.models

data class PassKeyResponse(
        val passKey: String
)
