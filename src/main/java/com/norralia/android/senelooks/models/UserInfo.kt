/*
 * Holds a user's id, country, language, and latitude and longitude as strings.
 */
package com.norralia.android.senelooks.models

data class UserInfo(val userId: String,
                    val country: String,
                    val language: String,
                    val latitude: String,
                    val longitude: String)
