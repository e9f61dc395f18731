/*
 * Keeps the four points of one eyebrow. The getters return the stored copy itself, so changing a
 * returned point changes this record.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The four outline points of one eyebrow. Each setter keeps a copy of the point.
 */
public class BrowPoints {
    private FacePoint left;
    private FacePoint top;
    private FacePoint right;
    private FacePoint bottom;

    public BrowPoints() {
    }

    public void setLeft(FacePoint value) { left = copy(value); }
    public FacePoint getLeft() { return left; }

    public void setTop(FacePoint value) { top = copy(value); }
    public FacePoint getTop() { return top; }

    public void setRight(FacePoint value) { right = copy(value); }
    public FacePoint getRight() { return right; }

    public void setBottom(FacePoint value) { bottom = copy(value); }
    public FacePoint getBottom() { return bottom; }

    /**
     * Null stays null, and otherwise FacePoint's copy constructor makes the new point. ChinPoint
     * uses this method too.
     */
    static FacePoint copy(FacePoint value) {
        return value == null ? null : new FacePoint(value);
    }
}
