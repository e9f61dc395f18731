/*
 * Runs the SDK init handshake once per handler and shares its outcome with every caller.
 * requestInit hands out one future, created under a shared lock with double-checked locking.
 * startInit subscribes to a Single that sends an init request to every configured domain at once
 * through initParallelly, caches the first successful response, applies its domains, API key and
 * feature flags through InitResponseSettingsFunction, and completes the future with the response's
 * HTTPS domain. resetInitState clears the future so the next request starts over, and the static
 * domain updates take the same lock.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.util.Pair;

import com.torletro.youcammakeup.AppConfig;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.InitRequestFactory;
import com.torletro.youcammakeup.kernelctrl.settings.SdkSettings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.network.InitHandler;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestTask;
import com.pf.common.rx.RxFutures;
import com.pf.common.url.UrlHelper;
import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkInitHandler implements InitHandler {

    /**
     * Every init round sends a request to each of these domains.
     */
    public static final List<String> initDomains = AppConfig.Server.INIT_DOMAINS;
    /**
     * One static lock guards future creation, reset and both domain updates, and is shared by all
     * handler instances.
     */
    static final Object lock = new Object();

    /**
     * Volatile so the unlocked first read in requestInit sees a future published by another
     * thread; null means no init has started or it was reset.
     */
    volatile ListenableFuture<String> initFuture;

    /**
     * Last successful domain and response pair, written on the init thread; null until an init
     * succeeds and left in place by resetInitState.
     */
    static volatile Pair<String, InitResponse> cachedInitResponse;

    @Override
    public ListenableFuture<String> requestInit(NetworkTaskManager.TaskSubmitter request) {
        Log.b("SDKInitHandler", "[requestInit] start");
        ListenableFuture<String> future = this.initFuture;
        Log.b("SDKInitHandler", "[requestInit] check local future (1)");
        if (future == null) {
            Log.b("SDKInitHandler", "[requestInit] local future (1) is null");
            synchronized (lock) {
                Log.b("SDKInitHandler", "[requestInit] enter critical section");
                // Reading again inside the lock stops two threads that both saw null from starting
                // two init rounds.
                future = this.initFuture;
                Log.b("SDKInitHandler", "[requestInit] check local future (2)");
                if (future == null) {
                    Log.b("SDKInitHandler", "[requestInit] local future (2) is null");
                    future = this.initFuture = startInit(request, initDomains);
                    Log.b("SDKInitHandler", "[requestInit] future created");
                    // The callback is registered only once, on the future that was just created.
                    FutureUtils.addCallback(this.initFuture, new InitFutureCallback(this), CallingThread.ANY);
                    Log.b("SDKInitHandler", "[requestInit] future callback added");
                } else {
                    Log.b("SDKInitHandler", "[requestInit] local future (2) isn't null");
                }
                Log.b("SDKInitHandler", "[requestInit] exit critical section");
            }
        } else {
            Log.b("SDKInitHandler", "[requestInit] local future (1) isn't null");
        }

        Log.b("SDKInitHandler", "[requestInit] return local future");
        return future;
    }

    public static Pair<String, InitResponse> getCachedInitResponse() {
        return cachedInitResponse;
    }

    /**
     * Returns at once with a future that completes with the HTTPS domain or the failure; the
     * subscribe below starts the work, and subscribeOn runs the deferred request setup on the
     * RxJava single scheduler.
     */
    private static ListenableFuture<String> startInit(final NetworkTaskManager.TaskSubmitter request, List<String> initDomains) {
        Log.b("SDKInitHandler", "[startInit] start");
        final SettableFuture<String> settableFuture = SettableFuture.create();
        Single.defer(InitDomainsCallable.create(request, initDomains))
                .map(pair -> {
                    Log.b("SDKInitHandler", "[startInit] Init response. domain=" + pair.first
                            + ", response=" + pair.second.getRawContent());
                    // Cached before the settings are applied, so a failure in
                    // InitResponseSettingsFunction leaves this pair cached while the future fails.
                    cachedInitResponse = pair;
                    return pair.second;
                })
                .subscribeOn(Schedulers.single())
                .map(InitResponseSettingsFunction.getInstance())
                .subscribe(
                        response -> {
                            Log.b("SDKInitHandler", "[startInit] Init end.");
                            settableFuture.set(response.getHttpsDomain());
                        },
                        throwable -> {
                            Log.d("SDKInitHandler", "[startInit] Init failed.", throwable);
                            // Any error, including the composite error raised when every domain
                            // fails, completes the future exceptionally.
                            settableFuture.setException(throwable);
                        });
        Log.b("SDKInitHandler", "[startInit] end");

        return settableFuture;
    }

    // Starts one init request per domain; the first success wins, and an error is emitted only after every request failed.
    @SuppressWarnings("unchecked")
    static SingleSource<Pair<String, InitResponse>> initParallelly(
            final NetworkTaskManager.TaskSubmitter request,
            final Collection<String> initDomains) {

        Log.b("SDKInitHandler", "[initParallelly] start. initDomains=" + initDomains);
        // With an empty collection no request starts, so neither callback ever runs and the Single
        // never emits.
        final int size = initDomains.size();
        // Set by the first success so that later successes are ignored.
        final AtomicBoolean ab = new AtomicBoolean();
        // Counts failed domains; the error goes out when it reaches size.
        final AtomicInteger i = new AtomicInteger();
        final CompositeDisposable disposables = new CompositeDisposable();
        // Holds every failure so the final CompositeException carries all of them.
        final List<Throwable> throwables = Collections.synchronizedList(new ArrayList<Throwable>());
        Log.b("SDKInitHandler", "[initParallelly] create single");
        Single<Pair<String, InitResponse>> single = Single
                .<Pair<String, InitResponse>>create(emitter -> {
                    Log.b("SDKInitHandler", "[initParallelly] got emitter");
                    for (String domain : initDomains) {
                        Log.b("SDKInitHandler", "[initParallelly] start init request. domain=" + domain);
                        Disposable disposable = new DomainInitRequest(domain).init(request).subscribe(
                                pair -> {
                                    Log.b("SDKInitHandler", "[initParallelly] onSuccess. domain=" + pair.first
                                            + ", successFlag=" + ab.get());
                                    // compareAndSet lets exactly one success reach the emitter
                                    // even when two responses arrive close together.
                                    if (ab.compareAndSet(false, true)) {
                                        Log.b("SDKInitHandler", "[initParallelly] emit success");
                                        emitter.onSuccess(pair);
                                    }
                                },
                                throwable -> {
                                    Log.d("SDKInitHandler", "[initParallelly] onError", throwable);
                                    int errorCount = i.incrementAndGet();
                                    throwables.add(throwable);
                                    Log.e("SDKInitHandler", "[initParallelly] onError. errorCount=" + errorCount
                                            + ", totalCount=" + size);
                                    // Example: with three domains, two failures and one success
                                    // leave the count at 2, so no error is sent; three failures
                                    // bring it to 3 and emit a CompositeException holding all
                                    // three.
                                    if (errorCount == size) {
                                        Log.e("SDKInitHandler", "[initParallelly] emit error");
                                        emitter.onError(new CompositeException(throwables));
                                    }
                                });
                        Log.b("SDKInitHandler", "[initParallelly] add init request disposable");
                        // Kept so that disposing the returned Single disposes the domain requests
                        // through doOnDispose.
                        disposables.add(disposable);
                    }
                    Log.b("SDKInitHandler", "[initParallelly] exit loop");
                })
                .doOnDispose(disposables::dispose);

        Log.b("SDKInitHandler", "[initParallelly] end");

        // Nothing runs until subscription; subscribing again reruns the loop but reuses the same
        // flag, counter and error list.
        return single;
    }

    /**
     * Makes the stored HTTPS or HTTP domain current, under the lock so it cannot interleave with a
     * domain update from an init response.
     */
    public static void updateDomain(boolean preferHttps) {
        Log.b("SDKInitHandler", "[updateDomain] start");
        synchronized (lock) {
            Log.b("SDKInitHandler", "[updateDomain] enter critical section");
            SdkSettings.getInstance().setPreferHttps(preferHttps);
            NetworkManager.setDomain(preferHttps ? SdkSettings.getInstance().getHttpsDomain() : SdkSettings.getInstance().getHttpDomain());
            Log.b("SDKInitHandler", "[updateDomain] Update domain finished. current domain=" + NetworkManager.getDomain());
            Log.b("SDKInitHandler", "[updateDomain] exit critical section");
        }
        Log.b("SDKInitHandler", "[updateDomain] end");
    }

    /**
     * Called from InitResponseSettingsFunction on the init thread; stores all three domains from
     * the response before NetworkManager updates the current domain from it.
     */
    static void updateDomainByResponse(InitResponse response) {
        Log.b("SDKInitHandler", "[updateDomainByResponse] start");
        synchronized (lock) {
            Log.b("SDKInitHandler", "[updateDomainByResponse] enter critical section");
            SdkSettings.getInstance().setHttpDomain(response.getHttpDomain());
            SdkSettings.getInstance().setHttpsDomain(response.getHttpsDomain());
            SdkSettings.getInstance().setFallbackDomain(response.getFallbackDomain());
            NetworkManager.updateDomain(response);
            Log.b("SDKInitHandler", "[updateDomainByResponse] Update domain finished. current domain=" + NetworkManager.getDomain());
            Log.b("SDKInitHandler", "[updateDomainByResponse] exit critical section");
        }
        Log.b("SDKInitHandler", "[updateDomainByResponse] end");
    }

    /**
     * Clears only the future; the cached response, the settings and any init still running are
     * left as they are, and the next requestInit starts a new round.
     */
    public void resetInitState() {
        Log.b("SDKInitHandler", "[resetInitState] start");
        synchronized (lock) {
            Log.b("SDKInitHandler", "[resetInitState] enter critical section");
            initFuture = null;
            Log.b("SDKInitHandler", "[resetInitState] exit critical section");
        }
        Log.b("SDKInitHandler", "[resetInitState] end");
    }

    /**
     * One GET init request to a single domain, emitting that domain together with its response.
     */
    static final class DomainInitRequest {

        final String domain;

        private DomainInitRequest(String domain) {
            // Normalized once, so the same string is used for the request and in the emitted pair.
            this.domain = UrlHelper.normalize(domain);
        }

        /**
         * Builds the request when called but submits it only on subscription.
         */
        Single<Pair<String, InitResponse>> init(final NetworkTaskManager.TaskSubmitter request) {
            Log.b("SDKInitHandler", "[InitRequest][init] start. domain=" + domain);
            RequestTask.Builder<InitResponse> requestBuilder = InitRequestFactory
                    .builder(domain)
                    .setRequestMethod(RequestTask.RequestMethod.GET);

            // The no-cache header depends on the setting at the moment init is called, not at
            // submission.
            if (SdkSettings.getInstance().isCacheDisabled()) {
                requestBuilder.addHeader("Cache-Control", "no-cache");
            }

            Log.b("SDKInitHandler", "[InitRequest][init] create single. domain=" + domain);

            Single<Pair<String, InitResponse>> single = Single
                    .<InitResponse>defer(() -> {
                        Log.b("SDKInitHandler", "[InitRequest][init] create init request task. domain=" + domain);
                        RequestTask task = requestBuilder.build();
                        Log.b("SDKInitHandler", "[InitRequest][init] create init future. domain=" + domain);
                        ListenableFuture future = request.submit(task);
                        Log.b("SDKInitHandler", "[InitRequest][init] create init single. domain=" + domain);
                        Single<InitResponse> initSingle = RxFutures.toSingle(future, CallingThread.ANY);
                        Log.b("SDKInitHandler", "[InitRequest][init] return init future single. domain=" + domain);
                        return initSingle;
                    })
                    .observeOn(Schedulers.single())
                    .map(response -> {
                        // observeOn moves this response handling onto the single scheduler.
                        Log.b("SDKInitHandler", "[InitRequest][init] got response. domain=" + domain
                                + ", response=" + response.getRawContent());
                        // A response whose status is not OK becomes StatusErrorException, so
                        // initParallelly counts it as a failed domain rather than a success.
                        if (response.getStatus() != NetworkManager.ResponseStatus.OK) {
                            throw new NetworkManager.StatusErrorException();
                        }
                        return Pair.create(domain, response);
                    })
                    .doOnError(throwable -> Log.d("SDKInitHandler", "InitRequest failed. domain=" + domain, throwable));
            Log.b("SDKInitHandler", "[InitRequest][init] end. domain=" + domain);

            return single;
        }
    }
}
