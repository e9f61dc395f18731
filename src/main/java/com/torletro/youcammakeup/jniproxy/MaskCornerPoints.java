package com.torletro.youcammakeup.jniproxy;

/**
 * Where a mask image's corners sit on the face: the left and right corners and the upper and lower
 * points at the left side. Each setter keeps a copy of the point.
 */
public class MaskCornerPoints {
    private FacePoint leftCorner;
    private FacePoint leftUpper;
    private FacePoint leftDown;
    private FacePoint rightCorner;

    public MaskCornerPoints() {
    }

    public void setLeftCorner(FacePoint value) { leftCorner = BrowPoints.copy(value); }
    public FacePoint getLeftCorner() { return leftCorner; }

    public void setLeftUpper(FacePoint value) { leftUpper = BrowPoints.copy(value); }
    public FacePoint getLeftUpper() { return leftUpper; }

    public void setLeftDown(FacePoint value) { leftDown = BrowPoints.copy(value); }
    public FacePoint getLeftDown() { return leftDown; }

    public void setRightCorner(FacePoint value) { rightCorner = BrowPoints.copy(value); }
    public FacePoint getRightCorner() { return rightCorner; }
}
