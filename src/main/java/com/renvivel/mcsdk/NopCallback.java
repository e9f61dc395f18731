package com.renvivel.mcsdk;

/** A {@link PhotoEditor.Callback} that ignores every result. */
final class NopCallback implements PhotoEditor.Callback {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
