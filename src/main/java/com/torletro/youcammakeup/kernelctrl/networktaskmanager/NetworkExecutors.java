package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.concurrent.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The shared pool that file downloads run on (three at a time; idle threads end after a minute).
 */
public final class NetworkExecutors {

    private static final ThreadPoolExecutor EXECUTOR = createExecutor();

    private NetworkExecutors() {
    }

    private static ThreadPoolExecutor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.MINUTES,
                new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.create("NetworkExecutors"));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Executor get() {
        return EXECUTOR;
    }
}
