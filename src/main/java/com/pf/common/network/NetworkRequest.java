/*
 * Base for requests that carry an optional Activity, a scheduling priority and a cache strategy,
 * and produce their result as an RxJava Single. The setters return this so they can be chained
 * before toSingle.
 */
package com.pf.common.network;

import android.app.Activity;

import com.pf.common.utility.CacheStrategies;

import io.reactivex.Single;

public abstract class NetworkRequest<T> {

    public Activity activity;
    /**
     * Defaults to NORMAL unless setPriority is called; setters do not check for null.
     */
    public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
    /**
     * Defaults to always going to the network.
     */
    protected CacheStrategies.Strategy cacheStrategy =  CacheStrategies.Strategy.ALWAYS_NETWORK;

    public NetworkRequest<T> setPriority(NetworkTaskManager.TaskPriority priority) {
        this.priority = priority;
        return this;
    }

    public NetworkRequest<T> setCacheStrategy(CacheStrategies.Strategy strategy) {
        this.cacheStrategy = strategy;
        return this;
    }

    public abstract Single<T> toSingle();
}
