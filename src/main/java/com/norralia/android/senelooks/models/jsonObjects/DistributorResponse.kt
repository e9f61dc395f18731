/*
 * Wraps a single distributor under the JSON key "Data", typed nullable.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class DistributorResponse(
    @SerializedName("Data") val data: Distributor?
)
