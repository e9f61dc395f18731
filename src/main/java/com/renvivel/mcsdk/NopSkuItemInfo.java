package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/** The item with no backing data: empty name, colours, colour number and thumbnail. */
final class NopSkuItemInfo extends SkuItemInfo {

    NopSkuItemInfo() {
        super();
    }

    @NonNull
    @Override
    public String getName() {
        return "";
    }

    @NonNull
    @Override
    public List<Integer> getColors() {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public String getColorNumber() {
        return "";
    }

    @NonNull
    @Override
    public String getThumbnailURI() {
        return "";
    }
}
