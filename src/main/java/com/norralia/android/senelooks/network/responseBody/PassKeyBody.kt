/*
 * Carries one service ID, keyed by its property name when serialised.
 */
package com.norralia.android.senelooks.network.responseBody

data class PassKeyBody (val serviceID: String)
