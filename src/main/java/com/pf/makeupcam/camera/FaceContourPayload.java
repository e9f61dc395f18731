/*
 * Holds the face contour parts the camera applies: an optional highlight Item, an optional contour
 * Item and an int mode. Payloads come from Builder.build, which sets the fields directly.
 * Builder.merge lets several partial payloads combine, with each one taking over only the parts it
 * has. prepare drops any Item whose colour index does not point into its colour list and then
 * marks the payload prepared, so isEmpty and getItems give the final answer only after it runs.
 * Item cannot be changed from outside and gives a changed copy through withIntensity.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the camera applies for face contour: an optional highlight item, an optional contour item
 * and the contour mode.
 */
public class FaceContourPayload {

    /** The mode used when none was set. */
    public static final int MODE_DEFAULT = 0;

    @Nullable
    Item highlight;
    @Nullable
    Item contour;
    int mode = MODE_DEFAULT;
    /**
     * Set only by prepare and carried over by the copy constructor; a payload from Builder.build
     * starts unprepared.
     */
    private boolean prepared;

    FaceContourPayload() {
    }

    /**
     * Copies the field values, so both payloads share the same Item objects; Item fields are final
     * and its colour list is unmodifiable.
     */
    FaceContourPayload(FaceContourPayload other) {
        highlight = other.highlight;
        contour = other.contour;
        mode = other.mode;
        prepared = other.prepared;
    }

    @Nullable
    public Item getHighlight() {
        return highlight;
    }

    @Nullable
    public Item getContour() {
        return contour;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Can turn true after prepare even when items were set, because prepare nulls any item without
     * a colour.
     */
    public boolean isEmpty() {
        return highlight == null && contour == null;
    }

    /**
     * Checks the items before the payload is merged or applied: an item without a colour for its
     * colour index is dropped.
     */
    public void prepare() {
        // Example: an item with two colours and colorIndex 2 has a null getColor and is removed,
        // while one with colorIndex 1 stays.
        if (highlight != null && highlight.getColor() == null) {
            highlight = null;
        }
        if (contour != null && contour.getColor() == null) {
            contour = null;
        }
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** All present items, highlight first. */
    public List<Item> getItems() {
        // Builds a new list on each call, holding zero, one or two items; changes to it do not
        // reach the payload.
        List<Item> items = new ArrayList<>(2);
        if (highlight != null) {
            items.add(highlight);
        }
        if (contour != null) {
            items.add(contour);
        }
        return items;
    }

    @Override
    public String toString() {
        return "FaceContourPayload{highlight=" + highlight + ", contour=" + contour + ", mode=" + mode + '}';
    }

    /**
     * One part of the contour as applied: the SKU item it comes from, the colours and which of them
     * it uses.
     */
    public static final class Item {
        private final String skuSetGuid;
        private final String skuGuid;
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final ItemSubType itemSubType;
        private final List<YMKPrimitiveData.Color> colors;
        private final int colorIndex;

        public Item(String skuSetGuid, String skuGuid, String patternGuid, String paletteGuid,
                    String subPaletteGuid, ItemSubType itemSubType,
                    List<YMKPrimitiveData.Color> colors, int colorIndex) {
            this.skuSetGuid = skuSetGuid;
            this.skuGuid = skuGuid;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.itemSubType = itemSubType;
            // The colour list is copied and wrapped, so later changes to the caller's list do not
            // reach the item. Null becomes an empty list, so getColor and withIntensity need no
            // null checks.
            this.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(colors));
            this.colorIndex = colorIndex;
        }

        /**
         * The sub type comes from the caller and every other field from the effect parameter.
         */
        static Item of(FaceContourEffect.Parameter parameter, ItemSubType subType) {
            return new Item(parameter.getSkuSetGuid(), parameter.getSkuGuid(), parameter.getPatternGuid(),
                    parameter.getPaletteGuid(), parameter.getSubPaletteGuid(), subType,
                    parameter.getColors(), parameter.getColorIndex());
        }

        public String getSkuSetGuid() { return skuSetGuid; }
        public String getSkuGuid() { return skuGuid; }
        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSubPaletteGuid() { return subPaletteGuid; }
        public ItemSubType getItemSubType() { return itemSubType; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }
        public int getColorIndex() { return colorIndex; }

        @Nullable
        public YMKPrimitiveData.Color getColor() {
            // Gives null instead of throwing for a negative index or one at or past the end, e.g.
            // colorIndex 3 with three colours.
            return colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : null;
        }

        /** The intensity of the colour this item uses, -1 when it has none. */
        public int getIntensity() {
            YMKPrimitiveData.Color color = getColor();
            return color == null ? -1 : color.getIntensity();
        }

        /** A copy whose colour has the given intensity. */
        public Item withIntensity(int intensity) {
            // Each colour is copied with its copy constructor before the intensity is set, so the
            // colours of this item stay as they were.
            List<YMKPrimitiveData.Color> copy = new ArrayList<>(colors.size());
            for (YMKPrimitiveData.Color color : colors) {
                copy.add(new YMKPrimitiveData.Color(color));
            }
            // With an out-of-range index the copy keeps every intensity unchanged.
            if (colorIndex >= 0 && colorIndex < copy.size()) {
                copy.get(colorIndex).setIntensity(intensity);
            }
            return new Item(skuSetGuid, skuGuid, patternGuid, paletteGuid, subPaletteGuid, itemSubType, copy, colorIndex);
        }

        @Override
        public String toString() {
            return "Item{subType=" + itemSubType + ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid
                    + ", colorIndex=" + colorIndex + '}';
        }
    }

    /**
     * Builds a payload. merge takes over the parts the other payload has, so merging a highlight
     * payload and then a contour payload gives both.
     */
    public static class Builder {
        @Nullable
        Item highlight;
        @Nullable
        Item contour;
        int mode = MODE_DEFAULT;

        public Builder() {
        }

        public Builder setHighlight(@Nullable Item item) {
            highlight = item;
            return this;
        }

        public Builder setContour(@Nullable Item item) {
            contour = item;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Highlight and contour are replaced only when the payload has them, but mode is always
         * taken from the payload. The last merged payload therefore decides the mode even when it
         * has no items.
         */
        public Builder merge(FaceContourPayload payload) {
            if (payload.highlight != null) {
                highlight = payload.highlight;
            }
            if (payload.contour != null) {
                contour = payload.contour;
            }
            mode = payload.mode;
            return this;
        }

        /**
         * The built payload is unprepared, so items without a colour are still present until
         * prepare runs.
         */
        public FaceContourPayload build() {
            FaceContourPayload payload = new FaceContourPayload();
            payload.highlight = highlight;
            payload.contour = contour;
            payload.mode = mode;
            return payload;
        }
    }
}
