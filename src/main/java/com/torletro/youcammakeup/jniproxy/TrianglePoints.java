package com.torletro.youcammakeup.jniproxy;

/**
 * Three points of a triangle, e.g. the anchor points of an eyebrow. Each setter keeps a copy.
 */
public class TrianglePoints {
    private FacePoint first;
    private FacePoint second;
    private FacePoint third;

    public TrianglePoints() {
    }

    public void setFirst(FacePoint value) { first = BrowPoints.copy(value); }
    public FacePoint getFirst() { return first; }

    public void setSecond(FacePoint value) { second = BrowPoints.copy(value); }
    public FacePoint getSecond() { return second; }

    public void setThird(FacePoint value) { third = BrowPoints.copy(value); }
    public FacePoint getThird() { return third; }
}
