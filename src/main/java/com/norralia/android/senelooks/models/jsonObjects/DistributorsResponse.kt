/*
 * Wraps a list of distributors under the same "Data" key, typed non-null.
 */
package com.norralia.android.senelooks.models.jsonObjects

import com.google.gson.annotations.SerializedName

data class DistributorsResponse(
    @SerializedName("Data") val data: List<Distributor>
)
