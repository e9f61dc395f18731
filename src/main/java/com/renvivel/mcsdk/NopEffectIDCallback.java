package com.renvivel.mcsdk;

import java.util.List;

/** A {@link PhotoEditor.EffectIDCallback} that ignores every result. */
final class NopEffectIDCallback implements PhotoEditor.EffectIDCallback {
    @Override
    public void onSuccess(List<MakeupEffectID> effectIDs) {
    }

    @Override
    public void onFailure(ErrorCode errorCode) {
    }
}
