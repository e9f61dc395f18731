package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.LipstickColor;

/**
 * Lipstick data for the camera: the style (type, feather, transparency), the shade and the colour,
 * with gloss and shimmer levels.
 */
public final class LipstickData {
    private final YMKPrimitiveData.LipstickStyle style;
    private final int shade;
    private final LipstickColor color;
    private int gloss;
    private int shimmer;

    public LipstickData(YMKPrimitiveData.LipstickStyle style, int shade, LipstickColor color) {
        this.style = style;
        this.shade = shade;
        this.color = color;
    }

    public void setGlossAndShimmer(int gloss, int shimmer) {
        this.gloss = gloss;
        this.shimmer = shimmer;
    }

    public YMKPrimitiveData.LipstickStyle getStyle() { return style; }
    public int getShade() { return shade; }
    public LipstickColor getColor() { return color; }
    public int getGloss() { return gloss; }
    public int getShimmer() { return shimmer; }
}
