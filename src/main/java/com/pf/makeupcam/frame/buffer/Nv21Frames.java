package com.pf.makeupcam.frame.buffer;

import com.pf.makeupcam.camera.LiveMakeupCtrl;

/**
 * NV21 camera frames: wrapping a buffer as frame data, and converting between NV21 and ARGB
 * pixels (BT.601, full range).
 */
public final class Nv21Frames {

    private Nv21Frames() {
    }

    /** Frame data over the given NV21 buffer, with no orientation, timestamp or recording target. */
    public static LiveMakeupCtrl.FrameData fromNv21(byte[] nv21, int width, int height) {
        if (nv21.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("Buffer too small for " + width + "x" + height + " NV21: " + nv21.length);
        }
        LiveMakeupCtrl.FrameData frame = new LiveMakeupCtrl.FrameData();
        frame.data = nv21;
        frame.width = width;
        frame.height = height;
        frame.timestamp = -1L;
        return frame;
    }

    /** The ARGB pixels of an NV21 image. */
    public static int[] toArgb(byte[] nv21, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                int r = clamp(Math.round(luma + 1.402F * v));
                int g = clamp(Math.round(luma - 0.344136F * u - 0.714136F * v));
                int b = clamp(Math.round(luma + 1.772F * u));
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    /** The NV21 bytes of ARGB pixels; width and height must be even. */
    public static byte[] fromArgb(int[] argb, int width, int height) {
        int frameSize = width * height;
        byte[] nv21 = new byte[frameSize * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                nv21[y * width + x] = (byte) clamp(Math.round(0.299F * r + 0.587F * g + 0.114F * b));
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uvIndex = frameSize + (y >> 1) * width + x;
                    nv21[uvIndex] = (byte) clamp(Math.round(0.5F * r - 0.418688F * g - 0.081312F * b + 128));
                    nv21[uvIndex + 1] = (byte) clamp(Math.round(-0.168736F * r - 0.331264F * g + 0.5F * b + 128));
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
