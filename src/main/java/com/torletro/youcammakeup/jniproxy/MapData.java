package com.torletro.youcammakeup.jniproxy;

import java.util.Arrays;

/**
 * A per-face map (for example a skin or hair mask) of width x height bytes.
 */
public class MapData {
    private int width;
    private int height;
    private byte[] data = new byte[0];

    public MapData() {
    }

    public MapData(MapData other) {
        width = other.width;
        height = other.height;
        data = Arrays.copyOf(other.data, other.data.length);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public byte[] getData() { return data; }

    public void setData(byte[] value, int width, int height) {
        this.data = value == null ? new byte[0] : Arrays.copyOf(value, value.length);
        this.width = width;
        this.height = height;
    }
}
