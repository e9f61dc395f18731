/*
 * Callable that SdkInitHandler.startInit passes to Single.defer, so the parallel init across the
 * given domains is built only when the Single is subscribed. It hands the stored submitter and
 * domain list to SdkInitHandler.initParallelly, whose Single emits the first domain that answers
 * successfully together with its response.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.util.Pair;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.InitResponse;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.SingleSource;

import java.util.List;
import java.util.concurrent.Callable;

final class InitDomainsCallable implements Callable<SingleSource<Pair<String, InitResponse>>> {

    private final NetworkTaskManager.TaskSubmitter request;
    private final List domains;

    private InitDomainsCallable(NetworkTaskManager.TaskSubmitter request, List domains) {

        this.request = request;
        this.domains = domains;
    }

    public static Callable<SingleSource<Pair<String, InitResponse>>> create(NetworkTaskManager.TaskSubmitter request, List domains) {
        return new InitDomainsCallable(request, domains);
    }

    @SuppressWarnings("unchecked")
    @Override
    public SingleSource<Pair<String, InitResponse>> call() {
        // Each call builds a new Single with its own success flag and error count, so every
        // subscription starts a fresh round of requests.
        return SdkInitHandler.initParallelly(request, domains);
    }
}
