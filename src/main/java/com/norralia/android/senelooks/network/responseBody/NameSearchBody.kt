/*
 * Name search request whose two fields Jackson writes under the FirstName and LastName keys.
 */
package com.norralia.android.senelooks.network.responseBody

import com.fasterxml.jackson.annotation.JsonProperty

data class NameSearchBody (
        @JsonProperty("FirstName")
        val firstName: String,
        @JsonProperty("LastName")
        val lastName: String
)
