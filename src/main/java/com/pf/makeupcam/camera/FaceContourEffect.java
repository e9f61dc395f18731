package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A face contour effect: the highlight part and the contour part, either of which may be absent.
 */
public final class FaceContourEffect {

    @Nullable
    private final Parameter highlight;
    @Nullable
    private final Parameter contour;

    public FaceContourEffect(@Nullable Parameter highlight, @Nullable Parameter contour) {
        this.highlight = highlight;
        this.contour = contour;
    }

    @Nullable
    public Parameter getHighlight() {
        return highlight;
    }

    @Nullable
    public Parameter getContour() {
        return contour;
    }

    public boolean isEmpty() {
        return highlight == null && contour == null;
    }

    /**
     * One part of a contour effect: which SKU item it comes from, its colours, the slot it takes in
     * the pattern (0 or 1) and the index of its colour among the colours.
     */
    public static final class Parameter {
        private final String skuSetGuid;
        private final String skuGuid;
        private final String patternGuid;
        private final String paletteGuid;
        private final String subPaletteGuid;
        private final List<YMKPrimitiveData.Color> colors;
        private final ItemSubType itemSubType;
        private final int slot;
        private final int colorIndex;

        public Parameter(String skuSetGuid, String skuGuid, String patternGuid, String paletteGuid,
                         String subPaletteGuid, List<YMKPrimitiveData.Color> colors,
                         ItemSubType itemSubType, int slot, int colorIndex) {
            this.skuSetGuid = skuSetGuid;
            this.skuGuid = skuGuid;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.subPaletteGuid = subPaletteGuid;
            this.colors = colors == null ? Collections.<YMKPrimitiveData.Color>emptyList() : new ArrayList<>(colors);
            this.itemSubType = itemSubType;
            this.slot = slot;
            this.colorIndex = colorIndex;
        }

        public String getSkuSetGuid() { return skuSetGuid; }
        public String getSkuGuid() { return skuGuid; }
        public String getPatternGuid() { return patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getSubPaletteGuid() { return subPaletteGuid; }
        public List<YMKPrimitiveData.Color> getColors() { return colors; }
        public ItemSubType getItemSubType() { return itemSubType; }
        public int getSlot() { return slot; }
        public int getColorIndex() { return colorIndex; }

        /** The colour this part uses, or null when the index is outside the colours. */
        @Nullable
        public YMKPrimitiveData.Color getColor() {
            return colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : null;
        }

        /** The intensity of this part's colour, -1 when it has none. */
        public int getIntensity() {
            YMKPrimitiveData.Color color = getColor();
            return color == null ? -1 : color.getIntensity();
        }

        @Override
        public String toString() {
            return "Parameter{patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid
                    + ", subPaletteGuid=" + subPaletteGuid + ", itemSubType=" + itemSubType
                    + ", slot=" + slot + ", colorIndex=" + colorIndex + '}';
        }
    }
}
