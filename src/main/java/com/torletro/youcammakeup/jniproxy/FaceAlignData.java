/*
 * Groups the landmark records of one face into twelve fields, one per part, with separate left and
 * right records for brows, ears, eyes and face shape. Unlike BrowPoints and ChinPoint, the setters
 * here make no copy, so a record set on two faces is shared and a caller's later change to a
 * record shows here. Every field is null until it is set, so code that reads a part has to handle
 * a missing one.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The landmarks of one face, grouped by part. Holds the part records it is given; the getters
 * return those same records.
 */
public class FaceAlignData {
    private FaceNose nose;
    private ChinPoint chin;
    private FaceMouth mouth;
    /**
     * Each brow is its own BrowPoints with four points, so mirroring one side onto the other means
     * setting both records.
     */
    private BrowPoints leftBrow;
    private BrowPoints rightBrow;
    private FaceEar leftEar;
    private FaceEar rightEar;
    private FaceEye leftEye;
    private FaceEye rightEye;
    private FaceShape leftFaceShape;
    private FaceShape rightFaceShape;
    private FaceForehead forehead;

    public FaceAlignData() {
    }

    public FaceNose getNose() { return nose; }
    public void setNose(FaceNose value) { nose = value; }

    public ChinPoint getChin() { return chin; }
    /**
     * The chin is a ChinPoint wrapping a single FacePoint, not a bare FacePoint, so readers go
     * through getPoint.
     */
    public void setChin(ChinPoint value) { chin = value; }

    public FaceMouth getMouth() { return mouth; }
    public void setMouth(FaceMouth value) { mouth = value; }

    public BrowPoints getLeftBrow() { return leftBrow; }
    public void setLeftBrow(BrowPoints value) { leftBrow = value; }

    public BrowPoints getRightBrow() { return rightBrow; }
    public void setRightBrow(BrowPoints value) { rightBrow = value; }

    public FaceEar getLeftEar() { return leftEar; }
    public void setLeftEar(FaceEar value) { leftEar = value; }

    public FaceEar getRightEar() { return rightEar; }
    public void setRightEar(FaceEar value) { rightEar = value; }

    public FaceEye getLeftEye() { return leftEye; }
    public void setLeftEye(FaceEye value) { leftEye = value; }

    public FaceEye getRightEye() { return rightEye; }
    public void setRightEye(FaceEye value) { rightEye = value; }

    public FaceShape getLeftFaceShape() { return leftFaceShape; }
    public void setLeftFaceShape(FaceShape value) { leftFaceShape = value; }

    public FaceShape getRightFaceShape() { return rightFaceShape; }
    public void setRightFaceShape(FaceShape value) { rightFaceShape = value; }

    public FaceForehead getForehead() { return forehead; }
    public void setForehead(FaceForehead value) { forehead = value; }
}
