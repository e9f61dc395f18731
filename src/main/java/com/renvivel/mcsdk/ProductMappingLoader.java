package com.renvivel.mcsdk;

import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens the product mapping database in the background once the SDK is up, so that the first
 * mapping lookup or update does not pay for creating it. Release stops a load still running.
 */
final class ProductMappingLoader {

    private static final String TAG = "ProductMappingLoader";

    private Disposable loading = Disposables.disposed();

    private ProductMappingLoader() {
    }

    static ProductMappingLoader create() {
        return new ProductMappingLoader();
    }

    synchronized void start() {
        loading.dispose();
        loading = Completable
                .fromAction(() -> ProductMappingDatabase.getInstance().getWritableDatabase())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Log.i(TAG, "product mapping database ready"),
                        throwable -> Log.e(TAG, "open product mapping database failed", throwable));
    }

    synchronized void stop() {
        loading.dispose();
        loading = Disposables.disposed();
    }
}
