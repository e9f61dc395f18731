package com.torletro.youcammakeup.jniproxy;

/**
 * A lipstick colour as the engine takes it: the ARGB colour with its intensity, shine and glitter
 * (0..100).
 */
public class LipstickColor {
    private final int color;
    private final int intensity;
    private final int shine;
    private final int glitter;

    public LipstickColor(int color, int intensity, int shine, int glitter) {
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
