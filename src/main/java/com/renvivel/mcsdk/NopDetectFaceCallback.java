package com.renvivel.mcsdk;

import java.util.List;

/** A {@link PhotoEditor.DetectFaceCallback} that ignores every result. */
final class NopDetectFaceCallback implements PhotoEditor.DetectFaceCallback {
    @Override
    public void onSuccess(List<FaceData> faceDatas) {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
