package com.renvivel.mcsdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * How a SKU or look that is already downloaded is used when it is asked for again.
 */
@Keep
@KeepPublicClassMembers
public enum CacheStrategy {
    /** Use the downloaded copy when there is one; download only what is missing. */
    CACHE_FIRST,

    /** Ask the server first and download again when the server has a newer copy. */
    UPDATE_FIRST,

    /**
     * Use the downloaded copy now, and download a newer copy in the background so that it is
     * used from the next SDK init on.
     */
    CACHE_FIRST_THEN_UPDATE
}
