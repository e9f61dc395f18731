package com.torletro.youcammakeup.kernelctrl;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Configures one feature of a request on the computation threads. A feature that fails adds its
 * error to the request's shared exception and yields nothing, so the other features still run.
 */
final class ConfigureFeatureFunction implements Function<Stylist.Feature, ObservableSource<Stylist.Feature>> {
    private final Stylist.BeautifierRequest request;
    private final Stylist.StylistException exceptionHolder;

    ConfigureFeatureFunction(Stylist.BeautifierRequest request, Stylist.StylistException exceptionHolder) {
        this.request = request;
        this.exceptionHolder = exceptionHolder;
    }

    @Override
    public ObservableSource<Stylist.Feature> apply(final Stylist.Feature feature) {
        return Observable
                .fromCallable(() -> {
                    feature.configure(request);
                    return feature;
                })
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext(throwable -> {
                    synchronized (exceptionHolder) {
                        exceptionHolder.addSuppressed(throwable);
                    }
                    return Observable.empty();
                });
    }
}
