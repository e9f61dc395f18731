/*
 * Mutable red, green and blue channels that toArgb packs into one opaque ARGB int for the engine.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * An RGB colour with 0..255 channels.
 */
public class RgbColor {
    private int red;
    private int green;
    private int blue;

    public RgbColor() {
    }

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() { return red; }
    public void setRed(int value) { red = value; }

    public int getGreen() { return green; }
    public void setGreen(int value) { green = value; }

    public int getBlue() { return blue; }
    public void setBlue(int value) { blue = value; }

    /** The colour as an opaque ARGB int. */
    public int toArgb() {
        // Masking each channel to 8 bits keeps an out-of-range value from spilling into its
        // neighbour, e.g. red 300 becomes 44; (255, 128, 0) gives 0xFFFF8000.
        return 0xFF000000 | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }
}
