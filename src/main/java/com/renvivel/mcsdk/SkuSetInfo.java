/*
 * Represents a saved SKU set: its guid, name and beauty effect come from the SkuSetData, while its
 * items are built separately by createItems and handed to the constructor. createItems runs on a
 * worker thread, reads the set's records, loads every referenced SkuInfo in one blocking call and
 * pairs each record with its matching SkuItemInfo. skuGuidOf reads the sku guid out of one record
 * pair.
 */
package com.renvivel.mcsdk;

import android.util.Pair;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.skuset.SkuSetData;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetEntry;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItemData;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.template.TemplateConsts;

import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class SkuSetInfo {

    private final MakeupEffect makeupEffect;
    private final String guid;
    private final String name;
    private final List<SkuSetItemInfo> items;

    SkuSetInfo(SkuSetData skuSetData, List<SkuSetItemInfo> items) {
        // The set type is mapped to a BeautyMode, with no sub type.
        this.makeupEffect = MakeupEffect.of(TemplateConsts.toBeautyMode(skuSetData.getType()), ItemSubType.NONE);
        this.guid = GuidConverter.nullToEmpty(skuSetData.getGuid());
        this.name = GuidConverter.nullToEmpty(skuSetData.getInfo().name);
        // Stored as given, without copying; createItems supplies an immutable list.
        this.items = items;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getName() {
        return this.name;
    }

    public List<SkuSetItemInfo> getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("SkuSetInfo")
                .add("guid", this.guid)
                .add("name", this.name)
                .toString();
    }

    @WorkerThread
    static List<SkuSetItemInfo> createItems(final String skuSetGuid, boolean forceUpdateSku) {
        ThreadChecks.checkNotMainThread();
        final List records = PanelDataCenter.SkuSet.getItems(skuSetGuid);
        // Lists.transform passes a lazy view of the records' sku guids. All SKUs are fetched in
        // one call, and each record then looks its SkuInfo up in the returned map.
        final Map<String, SkuInfo> skuCache =
                SkuHandler.getSkuInfosBlocking(Lists.transform(records, PairSkuGuidFunction.getInstance()), forceUpdateSku);
        final ImmutableList.Builder<SkuSetItemInfo> items = ImmutableList.builder();
        for (Pair record : (List<Pair>) records) {
            final SkuSetItemData skuSetItemData = (SkuSetItemData) record.first;
            final SkuSetEntry.Data entryData = (SkuSetEntry.Data) record.second;
            final SkuInfo skuInfo = skuCache.get(skuSetItemData.getSkuGuid());
            SkuItemInfo skuItemInfo = null;
            // Linear search for the item whose itemGuid equals the record's item guid; the first
            // match wins.
            for (SkuItemInfo candidate : skuInfo.getItems()) {
                if (skuSetItemData.getSkuItemGuid().equals(candidate.itemGuid)) {
                    skuItemInfo = candidate;
                    break;
                }
            }
            if (skuItemInfo == null) {
                Log.e("SkuSetInfo", "sku guid=" + skuInfo.guid + "without skuItem guid=" + skuSetItemData.getSkuItemGuid());
            } else {
                items.add(new SkuSetItemInfo(skuInfo, skuItemInfo, entryData));
            }
        }
        return items.build();
    }

    // Sku guid of a sku set record pair
    static String skuGuidOf(Pair pair) {
        return ((SkuSetItemData) Checks.checkNotNull(pair).first).getSkuGuid();
    }
}
