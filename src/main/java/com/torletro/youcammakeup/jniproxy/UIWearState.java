package com.torletro.youcammakeup.jniproxy;

/**
 * Where a worn accessory (hat, earrings, glasses...) sits on the face: its offset, scale and
 * rotation relative to the default placement.
 */
public class UIWearState {
    private float offsetX;
    private float offsetY;
    private float scale = 1F;
    private float rotation;

    public UIWearState() {
    }

    public UIWearState(float offsetX, float offsetY, float scale, float rotation) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.rotation = rotation;
    }

    /** A new state with the same values; null for null. */
    public static UIWearState copyOf(UIWearState other) {
        return other == null ? null : new UIWearState(other.offsetX, other.offsetY, other.scale, other.rotation);
    }

    public float getOffsetX() { return offsetX; }
    public void setOffsetX(float value) { offsetX = value; }

    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float value) { offsetY = value; }

    public float getScale() { return scale; }
    public void setScale(float value) { scale = value; }

    public float getRotation() { return rotation; }
    public void setRotation(float value) { rotation = value; }
}
