/*
 * Links one SKU set record to its SkuInfo and SkuItemInfo, checking both for null, and copies the
 * entry's sort order and priority. The color is picked from the item's color list using the
 * entry's color index.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetEntry;
import com.pf.common.check.Checks;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class SkuSetItemInfo {

    private final int sortOrder;
    private final int priority;
    private final int color;

    @NonNull
    private final SkuInfo skuInfo;

    @NonNull
    private final SkuItemInfo skuItemInfo;

    SkuSetItemInfo(@NonNull SkuInfo skuInfo, @NonNull SkuItemInfo skuItemInfo, @NonNull SkuSetEntry.Data entryData) {
        this.skuInfo = Checks.checkNotNull(skuInfo);
        this.skuItemInfo = Checks.checkNotNull(skuItemInfo);

        final List<Integer> colors = skuItemInfo.getColors();
        final int colorIndex = entryData.getColorIndex();
        // An index outside the list gives 0. With colors [red, green], index 1 gives green, while
        // index 2 or -1 gives 0; so does any index for a template item, which has no colors.
        this.color =
                (colorIndex >= 0 && colorIndex < colors.size()) ? skuItemInfo.getColors().get(colorIndex) : 0;

        this.sortOrder = entryData.getSortOrder();
        this.priority = entryData.getPriority();
    }

    @NonNull
    public SkuInfo getSkuInfo() {
        return skuInfo;
    }

    @NonNull
    public SkuItemInfo getSkuItemInfo() {
        return skuItemInfo;
    }
}
