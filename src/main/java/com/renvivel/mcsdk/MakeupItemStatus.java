package com.renvivel.mcsdk;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * <p>
 * This enum represents the status of your specified sku.
 * </p>
 *
 */
@Keep
@KeepPublicClassMembers
public enum MakeupItemStatus {

    /**
     * You have the latest package and item data
     */
    UPDATED,

    /**
     * You don't have the latest package and item data
     */
    OUTDATED,

    /**
     * You need to download the package and item data
     */
    NOT_FOUND,


    /**
     * The status is not supported
     */
    NOT_SUPPORTED
}
