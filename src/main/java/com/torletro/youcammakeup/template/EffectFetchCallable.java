/*
 * Fetches one effect's EffectInfo by id through TemplateUtils.queryEffectInfo when called;
 * EffectLookupFunction wraps it in an Observable, so the query runs on subscription.
 */
package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.concurrent.Callable;

class EffectFetchCallable implements Callable {
    final EffectLookupFunction owner;
    final String id;

    EffectFetchCallable(EffectLookupFunction owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public Object call() {
        return load();
    }

    public YMKPrimitiveData.EffectInfo load() {
        return TemplateUtils.queryEffectInfo(id);
    }
}
