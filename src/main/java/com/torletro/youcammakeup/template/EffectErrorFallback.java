/*
 * Serves as the onErrorReturn handler in EffectLookupFunction: it logs the failed effect id
 * together with the look's id, then substitutes the owner's fallback EffectInfo so the stream
 * emits a value instead of an error.
 */
package com.torletro.youcammakeup.template;

import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Function;

class EffectErrorFallback implements Function {
    final EffectLookupFunction owner;
    final String id;

    EffectErrorFallback(EffectLookupFunction owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public Object apply(Object data) {
        return onError((Throwable) data);
    }

    public YMKPrimitiveData.EffectInfo onError(Throwable throwable) {
        Log.e("PanelDataCenter", "EffectInfo doesn't exist in the Look. Look id=" + owner.effectSource.getLookId() + ", effect id=" +
                id, throwable);
        return owner.fallback;
    }
}
