/*
 * Maps an effect id to an Observable that queries its EffectInfo on the look query scheduler and
 * emits the fallback instead if anything fails. The Look is kept only so the error handler can log
 * its id.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class EffectLookupFunction implements Function {
    final YMKPrimitiveData.Look effectSource;
    final YMKPrimitiveData.EffectInfo fallback;

    EffectLookupFunction(YMKPrimitiveData.Look effectSource, YMKPrimitiveData.EffectInfo fallback) {
        this.effectSource = effectSource;
        this.fallback = fallback;
    }

    @Override
    public Object apply(Object data) {
        return loadEffect((String) data);
    }

    /**
     * Example: an id whose query throws gives one emission, the fallback, rather than an error
     * that ends the stream.
     */
    public ObservableSource<YMKPrimitiveData.EffectInfo> loadEffect(final String effectId) {
        return Observable.fromCallable(new EffectFetchCallable(this, effectId))
                .onErrorReturn(new EffectErrorFallback(this, effectId))
                .subscribeOn(PanelDataCenter.lookQueryScheduler);
    }
}
