package com.torletro.youcammakeup.utility.networkcache;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.BaseResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkSingletons;
import com.pf.common.network.NetworkRequest;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * A content-server request whose answer is kept in the network cache. The request waits for SDK
 * init (through the shared task manager) and is sent as GET. With ALWAYS_NETWORK (the default)
 * the server is asked and the answer stored; CACHE_FIRST answers from the cache when it can;
 * NETWORK_FIRST falls back to the cache when the server fails. A parsed answer whose status is not
 * OK fails with StatusErrorException and is not stored.
 */
public abstract class CachedRequest<T> extends NetworkRequest<T> {

    private static final String TAG = "CachedRequest";

    /**
     * The provider of the request parameters (read when the request is sent).
     */
    protected abstract RequestProvider createProvider();

    /**
     * Parses the answer body.
     */
    protected abstract T parse(String json) throws Exception;

    /**
     * The cache entry of this request (for example the class name and its parameters); null
     * keeps nothing.
     */
    protected abstract String getCacheKey();

    /**
     * Called with each answer that came from the server, after it was stored.
     */
    protected void onNetworkAnswer(String json, T value) {
    }

    @Override
    public CachedRequest<T> setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }

    @Override
    public CachedRequest<T> setCacheStrategy(CacheStrategies.Strategy strategy) {
        super.setCacheStrategy(strategy);
        return this;
    }

    public Single<T> query() {
        return toSingle();
    }

    @Override
    public Single<T> toSingle() {
        CacheStrategies.Strategy strategy = cacheStrategy != null ? cacheStrategy : CacheStrategies.Strategy.ALWAYS_NETWORK;
        switch (strategy) {
            case CACHE_FIRST:
                return fromCache().switchIfEmpty(fromNetwork());
            case NETWORK_FIRST:
                return fromNetwork().onErrorResumeNext(t -> fromCache().switchIfEmpty(Single.<T>error(t)));
            case ALWAYS_NETWORK:
            default:
                return fromNetwork();
        }
    }

    /**
     * The cached answer, if there is one that still parses.
     */
    public Maybe<T> fromCache() {
        return Maybe.defer(() -> {
            String key = getCacheKey();
            String json = key != null ? NetworkCache.get(key) : null;
            if (json == null) {
                return Maybe.<T>empty();
            }
            try {
                return Maybe.just(parse(json));
            } catch (Exception e) {
                Log.w(TAG, "[fromCache] dropping unreadable cache. key=" + key, e);
                NetworkCache.delete(key);
                return Maybe.<T>empty();
            }
        });
    }

    /**
     * Asks the server (after SDK init) and stores the answer.
     */
    public Single<T> fromNetwork() {
        return Single.defer(() -> {
            RequestTask.Builder<String> builder = new RequestTask.Builder<>(createProvider(), RAW)
                    .setRequestMethod(RequestTask.RequestMethod.GET)
                    .setPriority(priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL);
            if (activity != null) {
                builder.setActivity(activity);
            }
            return builder.start(NetworkSingletons.getTaskManager(), null);
        }).map(json -> {
            T value = parse(json);
            checkStatus(json);
            String key = getCacheKey();
            if (key != null) {
                NetworkCache.put(key, json);
            }
            onNetworkAnswer(json, value);
            return value;
        });
    }

    private static final ResponseConverter<String> RAW = response -> response;

    /**
     * Fails unless the answer's "status" is OK.
     */
    protected static void checkStatus(String json) throws Exception {
        BaseResponse response = new BaseResponse(json);
        if (response.getStatus() != NetworkManager.ResponseStatus.OK) {
            throw new NetworkManager.StatusErrorException("status=" + response.getStatus());
        }
    }
}
