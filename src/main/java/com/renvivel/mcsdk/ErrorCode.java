package com.renvivel.mcsdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The reason a request to the SDK failed, passed to the onFailure of the callbacks.
 */
@Keep
@KeepPublicClassMembers
public enum ErrorCode {
    /** Any failure that has no more specific code. */
    OTHER,

    /** The network could not be reached, or the content server did not answer. */
    NETWORK_ERROR,

    /** The SDK is not authorized by the content server. */
    AUTHORIZATION_FAILED,

    /** The SDK database could not be opened. */
    DATABASE_OPEN_FAILED,

    /** The downloaded or stored content is broken or incomplete. */
    CONTENT_ISSUE,

    /** The SKU is not on the server or in the local database. */
    SKU_NOT_FOUND,

    /** The look is not on the server or has not been downloaded. */
    LOOK_NOT_FOUND,

    /** The look uses features this SDK version does not support. */
    LOOK_NOT_SUPPORTED,

    /** A product or shade id could not be mapped to or from a SKU guid. */
    PRODUCT_MAPPING_FAILED
}
