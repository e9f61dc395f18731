/*
 * Turns one batch of SKU set ids into a server query. SkuSetUnit.querySkuSets maps each batch of
 * up to 30 ids through this shared instance with concatMap. The query result is converted to an
 * Observable so that the batches can be concatenated.
 */
package com.torletro.youcammakeup.skuset;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.SkuSetListResponse;
import com.torletro.youcammakeup.utility.networkcache.query.SkuSetListQuery;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

final class QuerySkuSetListFunction implements Function<List<String>, ObservableSource<SkuSetListResponse>> {
    private static final QuerySkuSetListFunction INSTANCE = new QuerySkuSetListFunction();

    private QuerySkuSetListFunction() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public ObservableSource<SkuSetListResponse> apply(List<String> list) throws Exception {
        return new SkuSetListQuery(list).query().toObservable();
    }
}
