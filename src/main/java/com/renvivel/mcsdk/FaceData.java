package com.renvivel.mcsdk;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.pf.ymk.engine.FaceData2;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A face found by {@link PhotoEditor#detectFace}: its index in the photo and its rectangle. Pass
 * one to {@link PhotoEditor#setFace(FaceData)} to choose the face effects are applied to.
 */
@Keep
@KeepPublicClassMembers
public final class FaceData {

    final FaceData2 face;
    private final Rect faceRect;

    FaceData(@NonNull FaceData2 face) {
        this.face = face;
        Rect rect = face.findFaceRect().orNull();
        this.faceRect = rect == null ? new Rect() : rect;
    }

    public int getFaceIndex() {
        return face.faceIndex;
    }

    /** The face rectangle in photo pixels (a copy). */
    public Rect getFaceRect() {
        return new Rect(faceRect);
    }

    @Override
    public String toString() {
        return "FaceData{index=" + face.faceIndex + ", rect=" + faceRect.toShortString() + '}';
    }
}
