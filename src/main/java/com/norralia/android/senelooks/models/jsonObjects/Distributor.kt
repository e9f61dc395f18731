/*
 * Holds one distributor record that Gson fills from JSON, with each property bound by
 * @SerializedName to a capitalized key such as "DistId" or "MobilePhone", and distanceMeters kept
 * as a Double so fractional values survive.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class Distributor(
    @SerializedName("DistId") val distId: Int,
    @SerializedName("FirstName") val firstName: String,
    @SerializedName("LastName") val lastName: String,
    @SerializedName("City") val city: String,
    @SerializedName("State") val state: String,
    @SerializedName("Zip") val zip: String,
    @SerializedName("Email") val email: String,
    @SerializedName("MobilePhone") val mobilePhone: String,
    @SerializedName("SeneSiteUrl") val seneSiteUrl: String,
    @SerializedName("FacebookUrl") val facebookUrl: String,
    @SerializedName("InstagramUrl") val instagramUrl: String,
    @SerializedName("YoutubeUrl") val youtubeUrl: String,
    @SerializedName("TwitterUrl") val twitterUrl: String,
    @SerializedName("WebsitePhoto") val websitePhoto: String,
    @SerializedName("DistanceMeters") val distanceMeters: Double
)
