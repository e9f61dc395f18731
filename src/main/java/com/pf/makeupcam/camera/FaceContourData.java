package com.pf.makeupcam.camera;

import androidx.annotation.Nullable;

import com.pf.ymk.model.ItemSubType;

/**
 * Face contour data built from effect parameters: the contour effect's parts as payload items,
 * with the highlight and contour intensities (0..100, -1 = keep the colour's own).
 */
public final class FaceContourData extends FaceContourPayload {

    private int contourIntensity = -1;
    private int highlightIntensity = -1;

    private FaceContourData() {
    }

    public int getContourIntensity() {
        return contourIntensity;
    }

    public int getHighlightIntensity() {
        return highlightIntensity;
    }

    public static final class Builder {
        private int contourIntensity = -1;
        private int highlightIntensity = -1;
        @Nullable
        private FaceContourEffect faceShape;

        public Builder() {
        }

        public Builder setContourIntensity(int intensity) {
            contourIntensity = intensity;
            return this;
        }

        public Builder setHighlightIntensity(int intensity) {
            highlightIntensity = intensity;
            return this;
        }

        /** The contour effect whose parts shape the face. */
        public Builder setFaceShape(@Nullable FaceContourEffect effect) {
            faceShape = effect;
            return this;
        }

        /** Parts without a colour (defaults not filled in from a SKU) are left out. */
        public FaceContourData build() {
            FaceContourData data = new FaceContourData();
            data.contourIntensity = contourIntensity;
            data.highlightIntensity = highlightIntensity;
            if (faceShape != null) {
                if (faceShape.getHighlight() != null && faceShape.getHighlight().getColor() != null) {
                    Item item = Item.of(faceShape.getHighlight(), subTypeOf(faceShape.getHighlight(), ItemSubType.HIGHLIGHT));
                    data.highlight = highlightIntensity >= 0 ? item.withIntensity(highlightIntensity) : item;
                }
                if (faceShape.getContour() != null && faceShape.getContour().getColor() != null) {
                    Item item = Item.of(faceShape.getContour(), subTypeOf(faceShape.getContour(), ItemSubType.CONTOUR));
                    data.contour = contourIntensity >= 0 ? item.withIntensity(contourIntensity) : item;
                }
            }
            return data;
        }

        /**
         * A part of a combined highlight-and-contour item is reported under its own half.
         */
        private static ItemSubType subTypeOf(FaceContourEffect.Parameter parameter, ItemSubType part) {
            ItemSubType subType = parameter.getItemSubType();
            return subType == null || subType == ItemSubType.HIGHLIGHT_CONTOUR || subType == ItemSubType.NONE ? part : subType;
        }
    }
}
