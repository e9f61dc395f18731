package com.renvivel.mcsdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.MoreObjects;
import com.pf.common.check.Checks;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Represents a set of SKU settings.
 */
@Keep
@KeepPublicClassMembers
public class SKUSetting {
    /**
     * Creates a new {@link SKUSetting} with only SKU GUID.
     */
    public SKUSetting(@NonNull String skuGuid) {
        // Passing empty item and sub-item GUIDs marks this setting as SKU-only. The flag is set
        // directly here rather than worked out from the empty item GUID.
        this(skuGuid, "", "", true);
    }

    /**
     * Creates a new {@link SKUSetting} with SKU item GUID.
     *
     * @param skuItemGuid The item guid under the SKU.
     */
    public SKUSetting(@NonNull String skuGuid, @NonNull String skuItemGuid) {
        // An empty sub-item GUID means no sub-item is chosen.
        this(skuGuid, skuItemGuid, "");
    }

    /**
     * Creates a new {@link SKUSetting} with SKU item GUID.
     *
     * @param skuItemGuid The item guid under the SKU.
     * @param subItemGuid The sub_item guid under the item.
     */
    public SKUSetting(@NonNull String skuGuid,
                      @NonNull String skuItemGuid,
                      @NonNull String subItemGuid) {
        //isSkuGruidOnly is true if skuItemGuid is empty.
        this(skuGuid, skuItemGuid, subItemGuid, TextUtils.isEmpty(skuItemGuid));
    }

    /**
     * Creates a new {@link SKUSetting} with SKU item, sub item and sub-sub item GUIDs.
     *
     * @param skuItemGuid The item guid under the SKU.
     * @param subItemGuid The sub_item guid under the item.
     * @param subSubItemGuid The guid under the sub_item.
     */
    public SKUSetting(@NonNull String skuGuid,
                      @NonNull String skuItemGuid,
                      @NonNull String subItemGuid,
                      @NonNull String subSubItemGuid) {
        this(skuGuid, skuItemGuid, subItemGuid, TextUtils.isEmpty(skuItemGuid));
        this.subSubItemGuid = Checks.checkNotNull(subSubItemGuid, "subSubItemGuid can not be null");
    }

    /**
     * Every public constructor ends up here, so the null checks below cover all paths. Empty
     * strings are accepted and mean "not set".
     */
    private SKUSetting(@NonNull String skuGuid,
                      @NonNull String skuItemGuid,
                      @NonNull String subItemGuid,
                      boolean isSkuGuidOnly) {
        this.skuGuid = Checks.checkNotNull(skuGuid, "skuGuid can not be null");
        this.skuItemGuid = Checks.checkNotNull(skuItemGuid, "skuItemGuid can not be null");
        this.subItemGuid = Checks.checkNotNull(subItemGuid, "subItemGuid can not be null");
        this.isSkuGuidOnly = isSkuGuidOnly;
    }

    /**
     * Package-private, so only code in this package can ask whether just the SKU GUID was given.
     */
    boolean isSkuGuidOnly() {
        return isSkuGuidOnly;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getSkuItemGuid() {
        return skuItemGuid;
    }

    public String getSubItemGuid() {
        return subItemGuid;
    }

    public String getSubSubItemGuid() {
        return subSubItemGuid;
    }

    /**
     * The SKU set this setting belongs to; empty: none (a plain SKU).
     */
    public String getSkuSetGuid() {
        return skuSetGuid;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SKUSetting.class)
                .add("skuGuid", skuGuid)
                .add("skuItemGuid", skuItemGuid)
                .add("subItemGuid", subItemGuid)
                .add("subSubItemGuid", subSubItemGuid)
                .add("isSkuGuidOnly", isSkuGuidOnly)
                .toString();
    }

    private final String skuGuid;
    private final String skuItemGuid; // empty if only skuGuid is set
    private final String subItemGuid;
    private final boolean isSkuGuidOnly;
    private String subSubItemGuid = "";
    private final String skuSetGuid = "";
}
