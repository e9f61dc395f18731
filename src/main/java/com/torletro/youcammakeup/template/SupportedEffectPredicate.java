package com.torletro.youcammakeup.template;

import com.google.common.collect.Iterables;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;

import io.reactivex.functions.Predicate;

/**
 * Passes the effects of a look whose beauty mode the make-up state supports.
 */
public final class SupportedEffectPredicate implements Predicate<Object> {

    public SupportedEffectPredicate() {
    }

    @Override
    public boolean test(Object effect) {
        return effect instanceof YMKPrimitiveData.EffectInfo
                && Iterables.contains(MakeupState.supportedEffectModes, ((YMKPrimitiveData.EffectInfo) effect).getBeautyMode());
    }
}
