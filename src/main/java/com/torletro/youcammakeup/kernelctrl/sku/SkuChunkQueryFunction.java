package com.torletro.youcammakeup.kernelctrl.sku;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.GetSkuTask;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Queries one chunk of guids and wraps the response as sync info with no directives.
 */
final class SkuChunkQueryFunction implements Function {
    private final SkuQueryTask task;

    private SkuChunkQueryFunction(SkuQueryTask task) {
        this.task = task;
    }

    public static Function create(SkuQueryTask task) {
        return new SkuChunkQueryFunction(task);
    }

    @Override
    public Object apply(Object o) {
        @SuppressWarnings("unchecked")
        SingleSource<GetSkuTask.Response> source = SkuQueryTask.queryGuids(task, (List<String>) o);
        return Single.wrap(source).map(new Function<GetSkuTask.Response, SkuSyncInfo>() {
            @Override
            public SkuSyncInfo apply(GetSkuTask.Response response) {
                return SkuSyncInfo.of(response);
            }
        });
    }
}
