/*
 * Read-only view of one applied product. It wraps a MakeupEffectID handed to its package-private
 * constructor, so only code in this package creates instances, and every getter returns the
 * matching value of that ID. toString builds a labeled summary from the same getters.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class ProductID {

    /**
     * The constructor stores this reference without copying, so each getter reflects whatever this
     * ID returns at call time.
     */
    private final MakeupEffectID effectId;

    ProductID(@NonNull final MakeupEffectID effectId) {
        this.effectId = effectId;
    }

    @NonNull
    public MakeupEffect getType() {
        return effectId.getType();
    }

    @NonNull
    public String getSkuSetGuid() {
        return effectId.getSkuSetGuid();
    }

    @NonNull
    public String getSkuGuid() {
        return effectId.getSkuGuid();
    }

    @NonNull
    public String getSkuItemGuid() {
        return effectId.getSkuItemGuid();
    }

    @NonNull
    public String getSubItemGuid() {
        return effectId.getSubItemGuid();
    }

    @NonNull
    public String getSubSubItemGuid() {
        return effectId.getSubSubItemGuid();
    }

    @Override
    public String toString() {
        // Uses the enum's name() for the type, so the summary shows the constant's declared name
        // next to each GUID level in hierarchy order.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(ProductID.class)
                .add("type", getType().name())
                .add("skuSetGuid", getSkuSetGuid())
                .add("skuGuid", getSkuGuid())
                .add("skuItemGuid", getSkuItemGuid())
                .add("subItemGuid", getSubItemGuid())
                .add("subSubItemGuid", getSubSubItemGuid());
        return helper.toString();
    }
}
