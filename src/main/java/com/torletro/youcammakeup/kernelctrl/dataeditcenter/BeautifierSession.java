package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.FaceRect;

/**
 * The photo a still-image edit works on and the face in it that effects go to.
 */
public final class BeautifierSession {
    private final Bitmap image;
    private final FaceRect face;

    public BeautifierSession(@NonNull Bitmap image, @NonNull FaceRect face) {
        this.image = image;
        this.face = new FaceRect(face);
    }

    public Bitmap getImage() {
        return image;
    }

    public FaceRect getFace() {
        return face;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
