package com.torletro.youcammakeup.jniproxy;

/**
 * The lip colour parameters of one lipstick layer: colour, intensity, shine and glitter.
 */
public class UILipColorParams {
    private final int color;
    private final int intensity;
    private final int shine;
    private final int glitter;

    public UILipColorParams(int color, int intensity, int shine, int glitter) {
        this.color = color;
        this.intensity = intensity;
        this.shine = shine;
        this.glitter = glitter;
    }

    public int getColor() { return color; }
    public int getIntensity() { return intensity; }
    public int getShine() { return shine; }
    public int getGlitter() { return glitter; }
}
