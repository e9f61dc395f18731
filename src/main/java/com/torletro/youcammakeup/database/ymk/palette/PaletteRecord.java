package com.torletro.youcammakeup.database.ymk.palette;

/**
 * One color of a palette as stored: the color's guid, its palette, its place among the palette's
 * colors, and its color and intensity text.
 */
public final class PaletteRecord {
    private final String guid;
    private final String paletteGuid;
    private final int index;
    private final String color;
    private final String intensity;

    public PaletteRecord(String guid, String paletteGuid, int index, String color, String intensity) {
        this.guid = guid;
        this.paletteGuid = paletteGuid;
        this.index = index;
        this.color = color;
        this.intensity = intensity;
    }

    public String getGuid() {
        return guid;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public int getIndex() {
        return index;
    }

    public String getColor() {
        return color;
    }

    public String getIntensity() {
        return intensity;
    }
}
