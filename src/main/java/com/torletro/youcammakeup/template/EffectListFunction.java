/*
 * Turns a list of EffectInfo into an Observable that runs EffectListCallable on the look query
 * scheduler, so no work happens until subscription.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

final class EffectListFunction implements Function {
    @Override
    public Object apply(Object data) {
        // The raw list is cast unchecked, and its elements are treated as EffectInfo.
        return loadEffects((List) data);
    }

    public ObservableSource<List<YMKPrimitiveData.EffectInfo>> loadEffects(final List<YMKPrimitiveData.EffectInfo> effects) {
        return Observable.fromCallable(new EffectListCallable(this, effects)).subscribeOn(PanelDataCenter.lookQueryScheduler);
    }
}
