package com.torletro.youcammakeup.jniproxy;

/**
 * The chin landmark. The setter keeps a copy of the point.
 */
public class ChinPoint {
    private FacePoint point;

    public ChinPoint() {
    }

    public void setPoint(FacePoint value) { point = BrowPoints.copy(value); }
    public FacePoint getPoint() { return point; }
}
