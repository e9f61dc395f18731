package com.torletro.youcammakeup.jniproxy;

/**
 * Module functions of the engine library (the SWIG module class beside the proxies): face
 * detection on an image of a given size and the per-pixel operations the renderers call.
 */
public final class UIVenus {

    private UIVenus() {
    }

    /**
     * Detects the faces of a width x height image and appends their rectangles to rects.
     *
     * @return the number of faces found
     */
    public static int detectFaces(int width, int height, FaceRectVector rects) {
        return UIVenusJNI.UIVenus_DetectFaces(width, height, FaceRectVector.getCPtr(rects), rects);
    }

    /**
     * Blends color (ARGB) with strength 0..100 into the face region of the ARGB pixels.
     *
     * @return false when nothing was drawn
     */
    public static boolean blendColor(int[] argb, int width, int height, FaceRect faceRect, int color, int strength) {
        return UIVenusJNI.UIVenus_BlendColor(argb, width, height, FaceRect.getCPtr(faceRect), faceRect, color, strength);
    }

    /**
     * Smooths the skin in the face region of the ARGB pixels with strength 0..100.
     *
     * @return false when nothing was drawn
     */
    public static boolean smoothSkin(int[] argb, int width, int height, FaceRect faceRect, int strength) {
        return UIVenusJNI.UIVenus_SmoothSkin(argb, width, height, FaceRect.getCPtr(faceRect), faceRect, strength);
    }
}
