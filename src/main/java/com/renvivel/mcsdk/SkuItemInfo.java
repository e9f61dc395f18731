/*
 * Describes one item of a SKU product for SDK callers. create picks the pattern or the palette
 * subclass by beauty mode; the shared constructor copies the product, item and metadata fields;
 * and each subclass adds the name, colors, color number and thumbnail. productGuid and itemGuid
 * are package-visible because SkuSetInfo and SubItemInfo read itemGuid directly to match items.
 * All values are computed once at construction and kept in final fields, except thumbnail URIs,
 * which are resolved again on every getter call.
 */
package com.renvivel.mcsdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateModeUtils;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.GuidConverter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public abstract class SkuItemInfo {

    /**
     * Shared placeholder item, created once when the class is initialised.
     */
    public static final SkuItemInfo NOP = new NopSkuItemInfo();

    final BeautyMode mode;
    final String productGuid;
    final String itemGuid;

    private final String skuGuid;
    // YMK mapped ID
    @NonNull
    private final String guid;
    @NonNull
    private final String longName;
    @NonNull
    private final String description;
    @NonNull
    private final String shoppingUri;
    @NonNull
    private final String freeSampleUri;
    @NonNull
    private final String moreInfoUri;
    private final boolean hot;
    private final String customerInfo;

    /**
     * The item's category from the product's category map, or DEFAULT_TEXT when the map holds no
     * non-empty entry for the item guid.
     */
    @NonNull
    final String categoryName;

    /**
     * Placeholder constructor for subclasses that have no SKU data. It sets mode UNDEFINED, "N/A"
     * for both the sku guid and the mapped guid, DEFAULT_TEXT for categoryName, and empty strings
     * everywhere else, so no getter returns null.
     */
    SkuItemInfo() {
        this.mode = BeautyMode.UNDEFINED;
        this.productGuid = "";
        this.itemGuid = "";
        this.skuGuid = "N/A";
        this.guid = "N/A";
        this.longName = "";
        this.description = "";
        this.shoppingUri = "";
        this.freeSampleUri = "";
        this.moreInfoUri = "";
        this.hot = false;
        this.customerInfo = "";
        this.categoryName = DEFAULT_TEXT;
    }

    /**
     * Chooses the subclass by the product's beauty mode. Pattern modes get TemplateSkuItemInfo,
     * which reads a pattern; every other mode gets PaletteSkuItemInfo, which reads a palette.
     */
    static SkuItemInfo create(SkuInfo skuInfo, String guid, SkuMetadata.Item skuMetadata) {
        if (TemplateModeUtils.isPatternMode(skuInfo.beautyMode)) {
            return new TemplateSkuItemInfo(skuInfo, guid, skuMetadata);
        } else {
            return new PaletteSkuItemInfo(skuInfo, guid, skuMetadata);
        }
    }

    /**
     * Fills the fields shared by both subclasses. productGuid and itemGuid must be assigned before
     * longName, because the SkuManager lookup reads those final fields.
     */
    SkuItemInfo(SkuInfo skuInfo, String guid, SkuMetadata.Item skuMetadata) {
        this.mode = skuInfo.beautyMode;
        this.productGuid = GuidConverter.nullToEmpty(skuInfo.guid);
        this.itemGuid = GuidConverter.nullToEmpty(skuMetadata.getGuid());

        this.skuGuid = skuInfo.skuGuid;
        this.guid = GuidConverter.nullToEmpty(guid);
        this.longName = GuidConverter.nullToEmpty(SkuManager.getInstance().getLongName(productGuid, itemGuid));

        this.description = GuidConverter.nullToEmpty(skuMetadata.getDescription());
        this.shoppingUri = GuidConverter.nullToEmpty(skuMetadata.getShoppingUri());
        this.freeSampleUri = GuidConverter.nullToEmpty(skuMetadata.getFreeSampleUri());
        this.moreInfoUri = GuidConverter.nullToEmpty(skuMetadata.getMoreInfoUri());
        this.hot = skuMetadata.isHot();
        this.customerInfo = GuidConverter.nullToEmpty(skuMetadata.getCustomerInfo());

        // Example: a categories map with no entry, or an empty entry, for the item guid gives
        // DEFAULT_TEXT; an entry of "Matte" gives "Matte".
        final String category = skuInfo.categories.get(this.itemGuid);
        this.categoryName = TextUtils.isEmpty(category) ? DEFAULT_TEXT : category;
    }

    @NonNull
    public abstract String getName();

    public abstract @NonNull List<Integer> getColors();

    public abstract @NonNull String getColorNumber();

    public abstract @NonNull String getThumbnailURI();

    public String getSkuGuid() {
        return this.skuGuid;
    }

    @NonNull
    public String getGuid() {
        return this.guid;
    }

    @NonNull
    public String getLongName() {
        return this.longName;
    }

    @NonNull
    public String getDescription() {
        return this.description;
    }

    @NonNull
    public String getShoppingURI() {
        return this.shoppingUri;
    }

    @NonNull
    public String getFreeSampleURI() {
        return this.freeSampleUri;
    }

    @NonNull
    public String getMoreInfoURI() {
        return this.moreInfoUri;
    }

    public boolean isHot() {
        return this.hot;
    }

    public String getCustomerInfo() {
        return this.customerInfo;
    }

    /**
     * A compile-time constant, so NOP, built above, already sees it.
     */
    private static final String DEFAULT_TEXT = "0";

    @Override
    public String toString() {
        // Shows the raw item guid next to the mapped ID; a placeholder prints "guid:,
        // mappedID:N/A".
        return "guid:" + this.itemGuid + ", mappedID:" + this.guid;
    }

    /**
     * Item backed by the palette found by the item guid. Name, color number and colors come from
     * that palette, while the thumbnail is looked up by product guid and item guid.
     */
    public static final class PaletteSkuItemInfo extends SkuItemInfo {
        private final String name;
        private final String thumbnailUri;
        private final List<Integer> colors;
        private final String colorNumber;

        PaletteSkuItemInfo(SkuInfo skuInfo, final String guid, SkuMetadata.Item skuMetadata) {
            super(skuInfo, guid, skuMetadata);

            // The palette lookup relies on itemGuid, which super has already set by this point.
            YMKPrimitiveData.Palette palette = TemplateUtils.getPalette(this.itemGuid);

            // The name is keyed by the palette's own sku guid and palette guid, not by productGuid
            // and itemGuid.
            this.name = GuidConverter.nullToEmpty(
                    SkuManager.getInstance().getName(palette.getSkuGuid(), palette.getGuid()));
            this.colorNumber = GuidConverter.nullToEmpty(palette.getColorNumber());
            // Lists.transform only gives a lazy view; copyOf applies PaletteColorFunction to each
            // color config once and keeps an immutable snapshot, so getColors does no further work
            // and callers cannot modify the list.
            this.colors = ImmutableList.copyOf(Lists.transform(
                    GuidConverter.nullToEmpty(PanelDataCenter.getColorConfigs(palette)),
                    PaletteColorFunction.getInstance()));
            this.thumbnailUri = GuidConverter.nullToEmpty(SkuManager.getInstance().getThumbnailUrl(productGuid, itemGuid));
        }

        @Override
        @NonNull
        public String getColorNumber() {
            return this.colorNumber;
        }

        @Override
        @NonNull
        public String getName() {
            return this.name;
        }

        @Override
        @NonNull
        public List<Integer> getColors() {
            return this.colors;
        }

        @Override
        @NonNull
        public String getThumbnailURI() {
            // Resolved on every call rather than at construction, so each call gets whatever
            // NetworkManager.resolveUrl returns at that moment.
            return NetworkManager.resolveUrl(this.thumbnailUri);
        }
    }

    /**
     * Item backed by a pattern. Name and thumbnail come from the pattern when one is found; the
     * item never has colors or a color number.
     */
    public static final class TemplateSkuItemInfo extends SkuItemInfo {
        private final String name;
        private final String thumbnailUri;

        TemplateSkuItemInfo(SkuInfo skuInfo, String guid, SkuMetadata.Item skuMetadata) {
            super(skuInfo, guid, skuMetadata);

            YMKPrimitiveData.Pattern pattern = TemplateUtils.getPattern(this.itemGuid);
            // A missing pattern leaves the name and thumbnail empty rather than failing
            // construction.
            if (pattern != null) {
                this.name = GuidConverter.nullToEmpty(pattern.getLocalizedName().getText());
                this.thumbnailUri = GuidConverter.nullToEmpty(pattern.getThumbnail());
            } else {
                this.name = "";
                this.thumbnailUri = "";
            }
        }

        @Override
        @NonNull
        public String getName() {
            return this.name;
        }

        @Override
        @NonNull
        public List<Integer> getColors() {
            // Because this list is always empty, SkuSetItemInfo derives color 0 for every template
            // item.
            return Collections.emptyList();
        }

        @Override
        @NonNull
        public String getColorNumber() {
            return "";
        }

        @Override
        @NonNull
        public String getThumbnailURI() {
            return NetworkManager.resolveUrl(this.thumbnailUri);
        }
    }
}
