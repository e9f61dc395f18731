package com.torletro.youcammakeup.database.ymk.sku;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

// Gson type token for a string-to-string map.
class SkuStringMapType extends TypeToken<Map<String, String>> {
    /**
     * Holds the given parser; the token's type stays Map<String, String>.
     */
    final SkuMetadata.MapParser metadataType;
    SkuStringMapType(SkuMetadata.MapParser metadataType) {
        this.metadataType = metadataType;
    }
}
