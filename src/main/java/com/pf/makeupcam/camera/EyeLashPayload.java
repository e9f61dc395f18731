package com.pf.makeupcam.camera;

/**
 * What the camera applies for eye lashes besides the colours: the lash images' offset from their
 * default place.
 */
public class EyeLashPayload {
    private int offsetX;
    private int offsetY;

    public EyeLashPayload() {
    }

    public EyeLashPayload(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
}
