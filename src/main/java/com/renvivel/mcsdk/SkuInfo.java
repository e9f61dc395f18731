package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * Represents a SKU information.
 */
@Keep
@KeepPublicClassMembers
public final class SkuInfo {

    /**
     * Filled only through addItem after construction. getItems hands out a read-only view of this
     * live list, so items added later still show through it.
     */
    private final List<SkuItemInfo> items = new LinkedList<>();

    /**
     * These package-private fields are read directly by SkuItemInfo when it builds items.
     */
    final MakeupEffect makeupEffect;
    final BeautyMode beautyMode;
    final String guid;
    final String skuGuid;

    private final String name;
    private final String longName;
    private final String vendor;
    private final String menuThumbnailUri;
    private final String popupMenuThumbnailUri;
    private final String popupLookThumbnailUri;
    private final String menuText;
    private final String popupMenuText;
    private final String lookText;
    private final String roomLogoThumbnailUri;
    private final String roomLogoSquareThumbnailUri;
    private final long startDate;
    private final long endDate;
    final Map<String, String> categories;

    /**
     * Every text and URI field is turned from null into an empty string, so getters never return
     * null. Lookups below are keyed by the normalized skuGuid, so skuGuid must be assigned first.
     */
    SkuInfo(MakeupEffect makeupEffect, String guid, SkuMetadata skuMetadata) {
        this.makeupEffect = makeupEffect;
        this.beautyMode = makeupEffect.beautyMode;
        this.guid = guid;

        skuGuid = GuidConverter.nullToEmpty(skuMetadata.getSkuGuid());
        name = GuidConverter.nullToEmpty(skuMetadata.getName());
        longName = GuidConverter.nullToEmpty(skuMetadata.getLongName());
        vendor = GuidConverter.nullToEmpty(skuMetadata.getVendor());

        final SkuManager skuManager = SkuManager.getInstance();
        menuThumbnailUri = GuidConverter.nullToEmpty(skuManager.getMenuThumbnail(skuGuid));
        popupMenuThumbnailUri = GuidConverter.nullToEmpty(skuManager.getPopupMenuThumbnail(skuGuid));
        popupLookThumbnailUri = GuidConverter.nullToEmpty(skuManager.getPopupLookThumbnail(skuGuid));
        menuText = GuidConverter.nullToEmpty(skuManager.getMenuText(skuGuid));
        popupMenuText = GuidConverter.nullToEmpty(skuManager.getPopupMenuText(skuGuid));
        lookText = GuidConverter.nullToEmpty(skuManager.getLookText(skuGuid));
        roomLogoThumbnailUri = GuidConverter.nullToEmpty(skuManager.getRoomLogoThumbnail(skuGuid));
        roomLogoSquareThumbnailUri = GuidConverter.nullToEmpty(skuManager.getRoomLogoSquareThumbnail(skuGuid));

        // Dates are copied as raw longs with no conversion.
        startDate = skuMetadata.getStartDate();
        endDate = skuMetadata.getEndDate();

        // The category each item names in its metadata ("category"), keyed by item guid.
        final Map<String, String> itemCategories = new HashMap<>();
        for (SkuMetadata.Item item : skuMetadata.getItems()) {
            if (item != null && item.getJson() != null) {
                itemCategories.put(item.getGuid(), item.getJson().optString("category", ""));
            }
        }
        categories = Collections.unmodifiableMap(itemCategories);
    }

    /**
     * Works out the effect from the beauty mode and the metadata sub-type, then delegates to the
     * main constructor.
     */
    SkuInfo(BeautyMode beautyMode, String guid, SkuMetadata skuMetadata) {
        this(MakeupEffect.fromBeautyMode(beautyMode, ItemSubType.of(beautyMode, skuMetadata.getSubType())), guid, skuMetadata);
    }

    /**
     * LinkedList is not thread-safe, so add items from one thread or before the SkuInfo is shared.
     */
    void addItem(SkuItemInfo item) {
        items.add(item);
    }

    /**
     * Gets the corresponding {@link MakeupEffect}
     */
    public MakeupEffect getMakeupEffect() {
        return makeupEffect;
    }

    /**
     * Gets the GUID of the SKU.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Gets the SKU name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the long SKU name.
     */
    public String getLongName() {
        return longName;
    }

    /**
     * Gets the vendor of the SKU.
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Gets a collection of {@link SkuItemInfo}.
     */
    public List<SkuItemInfo> getItems() {
        // A read-only view backed by the live list, not a snapshot.
        return Collections.unmodifiableList(items);
    }

    /**
     * Gets the menu thumbnail URI.
     */
    public String getMenuThumbnailURI() {
        return menuThumbnailUri;
    }

    /**
     * Gets the pop-up menu thumbnail URI.
     */
    public String getPopupMenuThumbnailURI() {
        return popupMenuThumbnailUri;
    }

    /**
     * Gets the pop-up look thumbnail URI.
     */
    public String getPopupLookThumbnailURI() {
        return popupLookThumbnailUri;
    }

    /**
     * Gets the menu text.
     */
    public String getMenuText() {
        return menuText;
    }

    /**
     * Gets the pop-up, even longer text.
     */
    public String getPopupMenuText() {
        return popupMenuText;
    }

    /**
     * Gets the text to be displayed.
     */
    public String getLookText() {
        return lookText;
    }

    /**
     * Gets the room logo thumbnail URI.
     */
    public String getRoomLogoThumbnailURI() {
        return roomLogoThumbnailUri;
    }

    /**
     * Gets the room logo square thumbnail URI.
     */
    public String getRoomLogoSquareThumbnailURI() {
        return roomLogoSquareThumbnailUri;
    }

    /**
     * Gets the start date of the SKU.
     */
    public long getStartDate() {
        return startDate;
    }

    /**
     * Gets the end date of the SKU.
     */
    public long getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        // The raw skuGuid is printed as "guid" and the guid field as "mappedID".
        return "guid:" + skuGuid +
                ", mappedID:" + guid +
                ", items:" + items;
    }
}
