/*
 * Converts a flat list of detected face points into a FaceAlignData made of per-feature parts:
 * brows, eyes, nose, mouth, chin, ears, face-shape sides and forehead. The enum's declaration
 * order fixes which list position holds which landmark, and the int constants cache those
 * positions. fillFaceAlignData checks the list length once and then calls one builder per feature.
 * Each builder copies x and y from the PointF at its indices into fresh FacePoint objects and
 * attaches them to a new part object. The builders share no state and read only the list, so their
 * call order does not change the result.
 */
package com.pf.ymk.engine;

import android.graphics.PointF;

import com.torletro.youcammakeup.jniproxy.BrowPoints;
import com.torletro.youcammakeup.jniproxy.ChinPoint;
import com.torletro.youcammakeup.jniproxy.FaceEar;
import com.torletro.youcammakeup.jniproxy.FaceEye;
import com.torletro.youcammakeup.jniproxy.FaceAlignData;
import com.torletro.youcammakeup.jniproxy.FacePoint;
import com.torletro.youcammakeup.jniproxy.FaceShape;
import com.torletro.youcammakeup.jniproxy.FaceForehead;
import com.torletro.youcammakeup.jniproxy.FaceMouth;
import com.torletro.youcammakeup.jniproxy.FaceNose;
import com.pf.common.utility.Log;

import java.util.List;

public class FaceAlignDataUtils {
    /**
     * Declaration order defines the layout of the input list: a constant's ordinal is the list
     * index of that landmark, so the 51 landmarks occupy indices 0 through 50. The points are not
     * grouped by feature. Nose bridge top sits at 47, far from the other nose points at 18–21, and
     * the mouth interpolation points come at 37–46, after the ears and face shapes. Left and right
     * order also varies within pairs: interp TOP_RIGHT (37) comes before TOP_LEFT (38), but
     * UPPER_LEFT (43) comes before UPPER_RIGHT (44). Inserting, removing or reordering a constant
     * shifts every later index and silently remaps points.
     */
    enum SB_Face_LandmarkType {
        SB_LEFT_BROW_LEFT,
        SB_LEFT_BROW_TOP,
        SB_LEFT_BROW_RIGHT,
        SB_LEFT_BROW_BOTTOM,
        SB_LEFT_EYE_LEFT,
        SB_LEFT_EYE_TOP,
        SB_LEFT_EYE_RIGHT,
        SB_LEFT_EYE_BOTTOM,
        SB_LEFT_EYE_CENTER,
        SB_RIGHT_BROW_LEFT,
        SB_RIGHT_BROW_TOP,
        SB_RIGHT_BROW_RIGHT,
        SB_RIGHT_BROW_BOTTOM,
        SB_RIGHT_EYE_LEFT,
        SB_RIGHT_EYE_TOP,
        SB_RIGHT_EYE_RIGHT,
        SB_RIGHT_EYE_BOTTOM,
        SB_RIGHT_EYE_CENTER,
        SB_NOSE_LEFT,
        SB_NOSE_TOP,
        SB_NOSE_RIGHT,
        SB_NOSE_BOTTOM,
        SB_MOUTH_LEFT_CORNER,
        SB_MOUTH_TOP_LIP_1,
        SB_MOUTH_TOP_LIP_2,
        SB_MOUTH_RIGHT_CORNER,
        SB_MOUTH_BOTTOM_LIP_1,
        SB_MOUTH_BOTTOM_LIP_2,
        SB_CHIN,
        SB_LEFT_EAR_TOP,
        SB_LEFT_EAR_BOTTOM,
        SB_LEFT_FACE_SHAPE_1,
        SB_LEFT_FACE_SHAPE_2,
        SB_RIGHT_EAR_TOP,
        SB_RIGHT_EAR_BOTTOM,
        SB_RIGHT_FACE_SHAPE_1,
        SB_RIGHT_FACE_SHAPE_2,
        SB_MOUTH_INTERP_TOP_RIGHT,
        SB_MOUTH_INTERP_TOP_LEFT,
        SB_MOUTH_INTERP_BOTTOM_RIGHT,
        SB_MOUTH_INTERP_BOTTOM_LEFT,
        SB_MOUTH_INTERP_INNER_RIGHT,
        SB_MOUTH_INTERP_INNER_LEFT,
        SB_MOUTH_INTERP_UPPER_LEFT,
        SB_MOUTH_INTERP_UPPER_RIGHT,
        SB_MOUTH_INTERP_LOWER_LEFT,
        SB_MOUTH_INTERP_LOWER_RIGHT,
        SB_NOSE_BRIDGE_TOP,
        SB_FOREHEAD_MIDDLE,
        SB_FOREHEAD_LEFT,
        SB_FOREHEAD_RIGHT,
        /**
         * This is not a landmark. Its ordinal, 51, equals the number of constants before it, and
         * it serves as the minimum list size.
         */
        SB_LANDMARK_AMOUNT
    }

    /**
     * The ordinals are cached as ints so the builders can pass them straight to List.get, and each
     * value follows its enum constant if the enum changes. For example, LEFT_BROW_LEFT_INDEX is 0
     * and LEFT_EYE_CENTER_INDEX is 8.
     */
    static final int LEFT_BROW_LEFT_INDEX = SB_Face_LandmarkType.SB_LEFT_BROW_LEFT.ordinal();
    static final int LEFT_BROW_TOP_INDEX = SB_Face_LandmarkType.SB_LEFT_BROW_TOP.ordinal();
    static final int LEFT_BROW_RIGHT_INDEX = SB_Face_LandmarkType.SB_LEFT_BROW_RIGHT.ordinal();
    static final int LEFT_BROW_BOTTOM_INDEX = SB_Face_LandmarkType.SB_LEFT_BROW_BOTTOM.ordinal();

    static final int LEFT_EYE_LEFT_INDEX = SB_Face_LandmarkType.SB_LEFT_EYE_LEFT.ordinal();
    static final int LEFT_EYE_TOP_INDEX = SB_Face_LandmarkType.SB_LEFT_EYE_TOP.ordinal();
    static final int LEFT_EYE_RIGHT_INDEX = SB_Face_LandmarkType.SB_LEFT_EYE_RIGHT.ordinal();
    static final int LEFT_EYE_BOTTOM_INDEX = SB_Face_LandmarkType.SB_LEFT_EYE_BOTTOM.ordinal();
    static final int LEFT_EYE_CENTER_INDEX = SB_Face_LandmarkType.SB_LEFT_EYE_CENTER.ordinal();

    static final int RIGHT_BROW_LEFT_INDEX = SB_Face_LandmarkType.SB_RIGHT_BROW_LEFT.ordinal();
    static final int RIGHT_BROW_TOP_INDEX = SB_Face_LandmarkType.SB_RIGHT_BROW_TOP.ordinal();
    static final int RIGHT_BROW_RIGHT_INDEX = SB_Face_LandmarkType.SB_RIGHT_BROW_RIGHT.ordinal();
    static final int RIGHT_BROW_BOTTOM_INDEX = SB_Face_LandmarkType.SB_RIGHT_BROW_BOTTOM.ordinal();

    static final int RIGHT_EYE_LEFT_INDEX = SB_Face_LandmarkType.SB_RIGHT_EYE_LEFT.ordinal();
    static final int RIGHT_EYE_TOP_INDEX = SB_Face_LandmarkType.SB_RIGHT_EYE_TOP.ordinal();
    static final int RIGHT_EYE_RIGHT_INDEX = SB_Face_LandmarkType.SB_RIGHT_EYE_RIGHT.ordinal();
    static final int RIGHT_EYE_BOTTOM_INDEX = SB_Face_LandmarkType.SB_RIGHT_EYE_BOTTOM.ordinal();
    static final int RIGHT_EYE_CENTER_INDEX = SB_Face_LandmarkType.SB_RIGHT_EYE_CENTER.ordinal();

    static final int NOSE_LEFT_INDEX = SB_Face_LandmarkType.SB_NOSE_LEFT.ordinal();
    static final int NOSE_TOP_INDEX = SB_Face_LandmarkType.SB_NOSE_TOP.ordinal();
    static final int NOSE_RIGHT_INDEX = SB_Face_LandmarkType.SB_NOSE_RIGHT.ordinal();
    static final int NOSE_BOTTOM_INDEX = SB_Face_LandmarkType.SB_NOSE_BOTTOM.ordinal();

    static final int MOUTH_LEFT_CORNER_INDEX = SB_Face_LandmarkType.SB_MOUTH_LEFT_CORNER.ordinal();
    static final int MOUTH_TOP_LIP_1_INDEX = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_1.ordinal();
    static final int MOUTH_TOP_LIP_2_INDEX = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_2.ordinal();
    static final int MOUTH_RIGHT_CORNER_INDEX = SB_Face_LandmarkType.SB_MOUTH_RIGHT_CORNER.ordinal();
    static final int MOUTH_BOTTOM_LIP_1_INDEX = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_1.ordinal();
    static final int MOUTH_BOTTOM_LIP_2_INDEX = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_2.ordinal();

    /**
     * The chin is index 28, between the mouth contour points (22–27) and the left ear (29–30).
     */
    static final int CHIN_INDEX = SB_Face_LandmarkType.SB_CHIN.ordinal();

    static final int LEFT_EAR_TOP_INDEX = SB_Face_LandmarkType.SB_LEFT_EAR_TOP.ordinal();
    static final int LEFT_EAR_BOTTOM_INDEX = SB_Face_LandmarkType.SB_LEFT_EAR_BOTTOM.ordinal();

    /**
     * Each side's ear pair and face-shape pair sit next to each other: left ear 29–30, left shape
     * 31–32, right ear 33–34, right shape 35–36.
     */
    static final int LEFT_FACE_SHAPE_1_INDEX = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_1.ordinal();
    static final int LEFT_FACE_SHAPE_2_INDEX = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_2.ordinal();

    static final int RIGHT_EAR_TOP_INDEX = SB_Face_LandmarkType.SB_RIGHT_EAR_TOP.ordinal();
    static final int RIGHT_EAR_BOTTOM_INDEX = SB_Face_LandmarkType.SB_RIGHT_EAR_BOTTOM.ordinal();

    static final int RIGHT_FACE_SHAPE_1_INDEX = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_1.ordinal();
    static final int RIGHT_FACE_SHAPE_2_INDEX = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_2.ordinal();

    /**
     * The ten mouth interpolation indices run from 37 to 46. buildMouthPoints reads them together
     * with the six contour points at 22–27.
     */
    static final int MOUTH_INTERP_TOP_RIGHT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_RIGHT.ordinal();
    static final int MOUTH_INTERP_TOP_LEFT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_LEFT.ordinal();
    static final int MOUTH_INTERP_BOTTOM_RIGHT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_RIGHT.ordinal();
    static final int MOUTH_INTERP_BOTTOM_LEFT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_LEFT.ordinal();
    static final int MOUTH_INTERP_INNER_RIGHT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_RIGHT.ordinal();
    static final int MOUTH_INTERP_INNER_LEFT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_LEFT.ordinal();
    static final int MOUTH_INTERP_UPPER_LEFT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_LEFT.ordinal();
    static final int MOUTH_INTERP_UPPER_RIGHT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_RIGHT.ordinal();
    static final int MOUTH_INTERP_LOWER_LEFT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_LEFT.ordinal();
    static final int MOUTH_INTERP_LOWER_RIGHT_INDEX = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_RIGHT.ordinal();

    /**
     * Index 47. buildNosePoints reads it alongside NOSE_LEFT through NOSE_BOTTOM at 18–21.
     */
    static final int NOSE_BRIDGE_TOP_INDEX = SB_Face_LandmarkType.SB_NOSE_BRIDGE_TOP.ordinal();

    /**
     * The forehead indices are the last three landmarks, 48 to 50, so a list of exactly 51 points
     * still contains them.
     */
    static final int FOREHEAD_MIDDLE_INDEX = SB_Face_LandmarkType.SB_FOREHEAD_MIDDLE.ordinal();
    static final int FOREHEAD_LEFT_INDEX = SB_Face_LandmarkType.SB_FOREHEAD_LEFT.ordinal();
    static final int FOREHEAD_RIGHT_INDEX = SB_Face_LandmarkType.SB_FOREHEAD_RIGHT.ordinal();

    /**
     * Equals 51, the number of landmarks; fillFaceAlignData rejects any list shorter than this.
     */
    static final int LANDMARK_AMOUNT_INDEX = SB_Face_LandmarkType.SB_LANDMARK_AMOUNT.ordinal();

    /**
     * Fills every part of the given FaceAlignData from pointList, or leaves it untouched when the
     * list is too short. Across all the builders, each index from 0 to 50 is read exactly once,
     * and entries at index 51 and beyond are ignored. A null pointList throws at size(). A null
     * landmark throws at the first setter, after the length check has passed.
     */
    public static void fillFaceAlignData(List<PointF> pointList, FaceAlignData landmark) {

        // This guard keeps every later get() in range, because the builders read indices up to 50,
        // so at least 51 points are needed. A 50-point list logs "The size of pointList is less
        // than 51." and returns without changing landmark. The method is void, so the log line is
        // the only trace of the early return.
        if (pointList.size() < LANDMARK_AMOUNT_INDEX) {
            StringBuilder sb = new StringBuilder().append("The size of pointList is less than ").append(LANDMARK_AMOUNT_INDEX)
                    .append(".");
            Log.e("FaceAlignDataUtils", sb.toString());
            return;
        }

        // Each setter receives a newly built part, and the builders read only pointList, so these
        // twelve calls could run in any order with the same result.
        landmark.setChin(buildChinPoints(pointList));
        landmark.setLeftBrow(buildLeftBrowPoints(pointList));
        landmark.setLeftEar(buildLeftEarPoints(pointList));
        landmark.setLeftEye(buildLeftEyePoints(pointList));
        landmark.setLeftFaceShape(buildLeftFaceShapePoints(pointList));
        landmark.setMouth(buildMouthPoints(pointList));
        landmark.setNose(buildNosePoints(pointList));
        landmark.setRightBrow(buildRightBrowPoints(pointList));
        landmark.setRightEar(buildRightEarPoints(pointList));
        landmark.setRightEye(buildRightEyePoints(pointList));
        landmark.setRightFaceShape(buildRightFaceShapePoints(pointList));
        landmark.setForehead(buildForeheadPoints(pointList));
    }

    /**
     * Reads indices 0–3 (left, top, right, bottom) into a new BrowPoints. Like every builder here,
     * it does no length check of its own. When it is called directly with a short list, List.get
     * throws IndexOutOfBoundsException.
     */
    static BrowPoints buildLeftBrowPoints(List<PointF> pointList) {
        BrowPoints tempLeft = new BrowPoints();

        // A new FacePoint is made for each landmark, and the PointF's float x and y are read now,
        // so later changes to the PointF objects in pointList do not reach the built part.
        FacePoint leftBrowLeft = new FacePoint();
        leftBrowLeft.setX(pointList.get(LEFT_BROW_LEFT_INDEX).x);
        leftBrowLeft.setY(pointList.get(LEFT_BROW_LEFT_INDEX).y);
        tempLeft.setLeft(leftBrowLeft);

        FacePoint leftBrowTop = new FacePoint();
        leftBrowTop.setX(pointList.get(LEFT_BROW_TOP_INDEX).x);
        leftBrowTop.setY(pointList.get(LEFT_BROW_TOP_INDEX).y);
        tempLeft.setTop(leftBrowTop);

        FacePoint leftBrowRight = new FacePoint();
        leftBrowRight.setX(pointList.get(LEFT_BROW_RIGHT_INDEX).x);
        leftBrowRight.setY(pointList.get(LEFT_BROW_RIGHT_INDEX).y);
        tempLeft.setRight(leftBrowRight);

        FacePoint leftBrowBottom = new FacePoint();
        leftBrowBottom.setX(pointList.get(LEFT_BROW_BOTTOM_INDEX).x);
        leftBrowBottom.setY(pointList.get(LEFT_BROW_BOTTOM_INDEX).y);
        tempLeft.setBottom(leftBrowBottom);

        return tempLeft;
    }

    /**
     * Same layout as buildLeftBrowPoints, but reads indices 9–12, the four constants that follow
     * the left eye block.
     */
    static BrowPoints buildRightBrowPoints(List<PointF> pointList) {
        BrowPoints tempRight = new BrowPoints();

        FacePoint rightBrowLeft = new FacePoint();
        rightBrowLeft.setX(pointList.get(RIGHT_BROW_LEFT_INDEX).x);
        rightBrowLeft.setY(pointList.get(RIGHT_BROW_LEFT_INDEX).y);
        tempRight.setLeft(rightBrowLeft);

        FacePoint rightBrowTop = new FacePoint();
        rightBrowTop.setX(pointList.get(RIGHT_BROW_TOP_INDEX).x);
        rightBrowTop.setY(pointList.get(RIGHT_BROW_TOP_INDEX).y);
        tempRight.setTop(rightBrowTop);

        FacePoint rightBrowRight = new FacePoint();
        rightBrowRight.setX(pointList.get(RIGHT_BROW_RIGHT_INDEX).x);
        rightBrowRight.setY(pointList.get(RIGHT_BROW_RIGHT_INDEX).y);
        tempRight.setRight(rightBrowRight);

        FacePoint rightBrowBottom = new FacePoint();
        rightBrowBottom.setX(pointList.get(RIGHT_BROW_BOTTOM_INDEX).x);
        rightBrowBottom.setY(pointList.get(RIGHT_BROW_BOTTOM_INDEX).y);
        tempRight.setBottom(rightBrowBottom);

        return tempRight;
    }

    /**
     * Reads the five left-eye indices 4–8. The fifth point, at index 8, goes to setCenter, which
     * the brow parts do not have.
     */
    static FaceEye buildLeftEyePoints(List<PointF> pointList) {
        FaceEye tempLeft = new FaceEye();

        FacePoint leftEyeLeft = new FacePoint();
        leftEyeLeft.setX(pointList.get(LEFT_EYE_LEFT_INDEX).x);
        leftEyeLeft.setY(pointList.get(LEFT_EYE_LEFT_INDEX).y);
        tempLeft.setLeft(leftEyeLeft);

        FacePoint leftEyeTop = new FacePoint();
        leftEyeTop.setX(pointList.get(LEFT_EYE_TOP_INDEX).x);
        leftEyeTop.setY(pointList.get(LEFT_EYE_TOP_INDEX).y);
        tempLeft.setTop(leftEyeTop);

        FacePoint leftEyeRight = new FacePoint();
        leftEyeRight.setX(pointList.get(LEFT_EYE_RIGHT_INDEX).x);
        leftEyeRight.setY(pointList.get(LEFT_EYE_RIGHT_INDEX).y);
        tempLeft.setRight(leftEyeRight);

        FacePoint leftEyeBottom = new FacePoint();
        leftEyeBottom.setX(pointList.get(LEFT_EYE_BOTTOM_INDEX).x);
        leftEyeBottom.setY(pointList.get(LEFT_EYE_BOTTOM_INDEX).y);
        tempLeft.setBottom(leftEyeBottom);

        // The center is a separate detected landmark at index 8; it is read from the list, not
        // averaged from the other four points.
        FacePoint leftEyeCenter = new FacePoint();
        leftEyeCenter.setX(pointList.get(LEFT_EYE_CENTER_INDEX).x);
        leftEyeCenter.setY(pointList.get(LEFT_EYE_CENTER_INDEX).y);
        tempLeft.setCenter(leftEyeCenter);

        return tempLeft;
    }

    /**
     * Mirrors buildLeftEyePoints over indices 13–17, with the center point at 17.
     */
    static FaceEye buildRightEyePoints(List<PointF> pointList) {
        FaceEye tempRight = new FaceEye();

        FacePoint rightEyeLeft = new FacePoint();
        rightEyeLeft.setX(pointList.get(RIGHT_EYE_LEFT_INDEX).x);
        rightEyeLeft.setY(pointList.get(RIGHT_EYE_LEFT_INDEX).y);
        tempRight.setLeft(rightEyeLeft);

        FacePoint rightEyeTop = new FacePoint();
        rightEyeTop.setX(pointList.get(RIGHT_EYE_TOP_INDEX).x);
        rightEyeTop.setY(pointList.get(RIGHT_EYE_TOP_INDEX).y);
        tempRight.setTop(rightEyeTop);

        FacePoint rightEyeRight = new FacePoint();
        rightEyeRight.setX(pointList.get(RIGHT_EYE_RIGHT_INDEX).x);
        rightEyeRight.setY(pointList.get(RIGHT_EYE_RIGHT_INDEX).y);
        tempRight.setRight(rightEyeRight);

        FacePoint rightEyeBottom = new FacePoint();
        rightEyeBottom.setX(pointList.get(RIGHT_EYE_BOTTOM_INDEX).x);
        rightEyeBottom.setY(pointList.get(RIGHT_EYE_BOTTOM_INDEX).y);
        tempRight.setBottom(rightEyeBottom);

        FacePoint rightEyeCenter = new FacePoint();
        rightEyeCenter.setX(pointList.get(RIGHT_EYE_CENTER_INDEX).x);
        rightEyeCenter.setY(pointList.get(RIGHT_EYE_CENTER_INDEX).y);
        tempRight.setCenter(rightEyeCenter);

        return tempRight;
    }

    /**
     * Builds only two points: index 29 for the top and index 30 for the bottom.
     */
    static FaceEar buildLeftEarPoints(List<PointF> pointList) {
        FaceEar tempLeft = new FaceEar();

        FacePoint leftEarTop = new FacePoint();
        leftEarTop.setX(pointList.get(LEFT_EAR_TOP_INDEX).x);
        leftEarTop.setY(pointList.get(LEFT_EAR_TOP_INDEX).y);
        tempLeft.setTop(leftEarTop);

        FacePoint leftEarBottom = new FacePoint();
        leftEarBottom.setX(pointList.get(LEFT_EAR_BOTTOM_INDEX).x);
        leftEarBottom.setY(pointList.get(LEFT_EAR_BOTTOM_INDEX).y);
        tempLeft.setBottom(leftEarBottom);

        return tempLeft;
    }

    /**
     * The right ear uses indices 33 and 34, which come after the left face-shape pair rather than
     * directly after the left ear.
     */
    static FaceEar buildRightEarPoints(List<PointF> pointList) {
        FaceEar tempRight = new FaceEar();

        FacePoint rightEarTop = new FacePoint();
        rightEarTop.setX(pointList.get(RIGHT_EAR_TOP_INDEX).x);
        rightEarTop.setY(pointList.get(RIGHT_EAR_TOP_INDEX).y);
        tempRight.setTop(rightEarTop);

        FacePoint rightEarBottom = new FacePoint();
        rightEarBottom.setX(pointList.get(RIGHT_EAR_BOTTOM_INDEX).x);
        rightEarBottom.setY(pointList.get(RIGHT_EAR_BOTTOM_INDEX).y);
        tempRight.setBottom(rightEarBottom);

        return tempRight;
    }

    /**
     * Indices 31 and 32 fill shape1 and shape2, in that order.
     */
    static FaceShape buildLeftFaceShapePoints(List<PointF> pointList) {
        FaceShape tempLeft = new FaceShape();

        FacePoint leftFaceShape1 = new FacePoint();
        leftFaceShape1.setX(pointList.get(LEFT_FACE_SHAPE_1_INDEX).x);
        leftFaceShape1.setY(pointList.get(LEFT_FACE_SHAPE_1_INDEX).y);
        tempLeft.setShape1(leftFaceShape1);

        FacePoint leftFaceShape2 = new FacePoint();
        leftFaceShape2.setX(pointList.get(LEFT_FACE_SHAPE_2_INDEX).x);
        leftFaceShape2.setY(pointList.get(LEFT_FACE_SHAPE_2_INDEX).y);
        tempLeft.setShape2(leftFaceShape2);

        return tempLeft;
    }

    /**
     * Indices 35 and 36 fill shape1 and shape2, in that order.
     */
    static FaceShape buildRightFaceShapePoints(List<PointF> pointList) {
        FaceShape tempRight = new FaceShape();

        FacePoint rightFaceShape1 = new FacePoint();
        rightFaceShape1.setX(pointList.get(RIGHT_FACE_SHAPE_1_INDEX).x);
        rightFaceShape1.setY(pointList.get(RIGHT_FACE_SHAPE_1_INDEX).y);
        tempRight.setShape1(rightFaceShape1);

        FacePoint rightFaceShape2 = new FacePoint();
        rightFaceShape2.setX(pointList.get(RIGHT_FACE_SHAPE_2_INDEX).x);
        rightFaceShape2.setY(pointList.get(RIGHT_FACE_SHAPE_2_INDEX).y);
        tempRight.setShape2(rightFaceShape2);

        return tempRight;
    }

    /**
     * Combines the four nose outline points at 18–21 with the bridge-top point at 47, so building
     * a nose part needs both ranges of the list.
     */
    static FaceNose buildNosePoints(List<PointF> pointList) {
        FaceNose tempNose = new FaceNose();

        FacePoint noseLeft = new FacePoint();
        noseLeft.setX(pointList.get(NOSE_LEFT_INDEX).x);
        noseLeft.setY(pointList.get(NOSE_LEFT_INDEX).y);
        tempNose.setLeft(noseLeft);

        FacePoint noseTop = new FacePoint();
        noseTop.setX(pointList.get(NOSE_TOP_INDEX).x);
        noseTop.setY(pointList.get(NOSE_TOP_INDEX).y);
        tempNose.setTop(noseTop);

        FacePoint noseRight = new FacePoint();
        noseRight.setX(pointList.get(NOSE_RIGHT_INDEX).x);
        noseRight.setY(pointList.get(NOSE_RIGHT_INDEX).y);
        tempNose.setRight(noseRight);

        FacePoint noseBottom = new FacePoint();
        noseBottom.setX(pointList.get(NOSE_BOTTOM_INDEX).x);
        noseBottom.setY(pointList.get(NOSE_BOTTOM_INDEX).y);
        tempNose.setBottom(noseBottom);

        FacePoint noseBridgeTop = new FacePoint();
        noseBridgeTop.setX(pointList.get(NOSE_BRIDGE_TOP_INDEX).x);
        noseBridgeTop.setY(pointList.get(NOSE_BRIDGE_TOP_INDEX).y);
        tempNose.setBridgeTop(noseBridgeTop);

        return tempNose;
    }

    /**
     * Builds the sixteen mouth points: the six at 22–27 (two corners, two top-lip points and two
     * bottom-lip points) and the ten interpolated points at 37–46. Each point is stored through a
     * setter chosen by name, so the enum's mixed left and right order inside the interpolated
     * block does not change which setter gets which point. For example, index 37
     * (MOUTH_INTERP_TOP_RIGHT) goes to setInterpTopRight, even though it is read after index 38.
     */
    static FaceMouth buildMouthPoints(List<PointF> pointList) {
        FaceMouth tempMouth = new FaceMouth();

        // The corners are read before the lip points, unlike the list order, where the right
        // corner (25) sits between the top-lip and bottom-lip pairs.
        FacePoint mouthLeftCorner = new FacePoint();
        mouthLeftCorner.setX(pointList.get(MOUTH_LEFT_CORNER_INDEX).x);
        mouthLeftCorner.setY(pointList.get(MOUTH_LEFT_CORNER_INDEX).y);
        tempMouth.setLeftCorner(mouthLeftCorner);

        FacePoint mouthRightCorner = new FacePoint();
        mouthRightCorner.setX(pointList.get(MOUTH_RIGHT_CORNER_INDEX).x);
        mouthRightCorner.setY(pointList.get(MOUTH_RIGHT_CORNER_INDEX).y);
        tempMouth.setRightCorner(mouthRightCorner);

        FacePoint mouthTopLip1 = new FacePoint();
        mouthTopLip1.setX(pointList.get(MOUTH_TOP_LIP_1_INDEX).x);
        mouthTopLip1.setY(pointList.get(MOUTH_TOP_LIP_1_INDEX).y);
        tempMouth.setTopLip1(mouthTopLip1);

        FacePoint mouthTopLip2 = new FacePoint();
        mouthTopLip2.setX(pointList.get(MOUTH_TOP_LIP_2_INDEX).x);
        mouthTopLip2.setY(pointList.get(MOUTH_TOP_LIP_2_INDEX).y);
        tempMouth.setTopLip2(mouthTopLip2);

        FacePoint mouthBottomLip1 = new FacePoint();
        mouthBottomLip1.setX(pointList.get(MOUTH_BOTTOM_LIP_1_INDEX).x);
        mouthBottomLip1.setY(pointList.get(MOUTH_BOTTOM_LIP_1_INDEX).y);
        tempMouth.setBottomLip1(mouthBottomLip1);

        FacePoint mouthBottomLip2 = new FacePoint();
        mouthBottomLip2.setX(pointList.get(MOUTH_BOTTOM_LIP_2_INDEX).x);
        mouthBottomLip2.setY(pointList.get(MOUTH_BOTTOM_LIP_2_INDEX).y);
        tempMouth.setBottomLip2(mouthBottomLip2);

        FacePoint mouthInterpTopLeft = new FacePoint();
        mouthInterpTopLeft.setX(pointList.get(MOUTH_INTERP_TOP_LEFT_INDEX).x);
        mouthInterpTopLeft.setY(pointList.get(MOUTH_INTERP_TOP_LEFT_INDEX).y);
        tempMouth.setInterpTopLeft(mouthInterpTopLeft);

        FacePoint mouthInterpTopRight = new FacePoint();
        mouthInterpTopRight.setX(pointList.get(MOUTH_INTERP_TOP_RIGHT_INDEX).x);
        mouthInterpTopRight.setY(pointList.get(MOUTH_INTERP_TOP_RIGHT_INDEX).y);
        tempMouth.setInterpTopRight(mouthInterpTopRight);

        FacePoint mouthInterpBottomLeft = new FacePoint();
        mouthInterpBottomLeft.setX(pointList.get(MOUTH_INTERP_BOTTOM_LEFT_INDEX).x);
        mouthInterpBottomLeft.setY(pointList.get(MOUTH_INTERP_BOTTOM_LEFT_INDEX).y);
        tempMouth.setInterpBottomLeft(mouthInterpBottomLeft);

        FacePoint mouthInterpBottomRight = new FacePoint();
        mouthInterpBottomRight.setX(pointList.get(MOUTH_INTERP_BOTTOM_RIGHT_INDEX).x);
        mouthInterpBottomRight.setY(pointList.get(MOUTH_INTERP_BOTTOM_RIGHT_INDEX).y);
        tempMouth.setInterpBottomRight(mouthInterpBottomRight);

        FacePoint mouthInterpInnerLeft = new FacePoint();
        mouthInterpInnerLeft.setX(pointList.get(MOUTH_INTERP_INNER_LEFT_INDEX).x);
        mouthInterpInnerLeft.setY(pointList.get(MOUTH_INTERP_INNER_LEFT_INDEX).y);
        tempMouth.setInterpInnerLeft(mouthInterpInnerLeft);

        FacePoint mouthInterpInnerRight = new FacePoint();
        mouthInterpInnerRight.setX(pointList.get(MOUTH_INTERP_INNER_RIGHT_INDEX).x);
        mouthInterpInnerRight.setY(pointList.get(MOUTH_INTERP_INNER_RIGHT_INDEX).y);
        tempMouth.setInterpInnerRight(mouthInterpInnerRight);

        FacePoint mouthInterpUpperLeft = new FacePoint();
        mouthInterpUpperLeft.setX(pointList.get(MOUTH_INTERP_UPPER_LEFT_INDEX).x);
        mouthInterpUpperLeft.setY(pointList.get(MOUTH_INTERP_UPPER_LEFT_INDEX).y);
        tempMouth.setInterpUpperLeft(mouthInterpUpperLeft);

        FacePoint mouthInterpUpperRight = new FacePoint();
        mouthInterpUpperRight.setX(pointList.get(MOUTH_INTERP_UPPER_RIGHT_INDEX).x);
        mouthInterpUpperRight.setY(pointList.get(MOUTH_INTERP_UPPER_RIGHT_INDEX).y);
        tempMouth.setInterpUpperRight(mouthInterpUpperRight);

        FacePoint mouthInterpLowerLeft = new FacePoint();
        mouthInterpLowerLeft.setX(pointList.get(MOUTH_INTERP_LOWER_LEFT_INDEX).x);
        mouthInterpLowerLeft.setY(pointList.get(MOUTH_INTERP_LOWER_LEFT_INDEX).y);
        tempMouth.setInterpLowerLeft(mouthInterpLowerLeft);

        FacePoint mouthInterpLowerRight = new FacePoint();
        mouthInterpLowerRight.setX(pointList.get(MOUTH_INTERP_LOWER_RIGHT_INDEX).x);
        mouthInterpLowerRight.setY(pointList.get(MOUTH_INTERP_LOWER_RIGHT_INDEX).y);
        tempMouth.setInterpLowerRight(mouthInterpLowerRight);

        return tempMouth;
    }

    /**
     * Wraps the single point at index 28 in a ChinPoint through setPoint.
     */
    static ChinPoint buildChinPoints(List<PointF> pointList) {
        ChinPoint tempChinPoint = new ChinPoint();

        FacePoint chin = new FacePoint();
        chin.setX(pointList.get(CHIN_INDEX).x);
        chin.setY(pointList.get(CHIN_INDEX).y);
        tempChinPoint.setPoint(chin);

        return tempChinPoint;
    }

    /**
     * Reads the last three landmarks: middle at 48, left at 49 and right at 50.
     */
    static FaceForehead buildForeheadPoints(List<PointF> pointList) {
        FaceForehead tempForeHeadPoint = new FaceForehead();

        FacePoint foreHeadMiddle = new FacePoint();
        foreHeadMiddle.setX(pointList.get(FOREHEAD_MIDDLE_INDEX).x);
        foreHeadMiddle.setY(pointList.get(FOREHEAD_MIDDLE_INDEX).y);
        tempForeHeadPoint.setMiddle(foreHeadMiddle);

        FacePoint foreHeadLeft = new FacePoint();
        foreHeadLeft.setX(pointList.get(FOREHEAD_LEFT_INDEX).x);
        foreHeadLeft.setY(pointList.get(FOREHEAD_LEFT_INDEX).y);
        tempForeHeadPoint.setLeft(foreHeadLeft);

        FacePoint foreHeadRight = new FacePoint();
        foreHeadRight.setX(pointList.get(FOREHEAD_RIGHT_INDEX).x);
        foreHeadRight.setY(pointList.get(FOREHEAD_RIGHT_INDEX).y);
        tempForeHeadPoint.setRight(foreHeadRight);

        return tempForeHeadPoint;
    }
}
