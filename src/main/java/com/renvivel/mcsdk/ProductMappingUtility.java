/*
 * Keeps a local table that maps SKU guid and SKU item guid pairs to product ids and shade ids, and
 * looks ids up in it in both directions. updateProductMapping queries every feature type through
 * ProductMappingQuery, waits for all of them, then replaces the whole table. Lookups read the
 * table either all at once per feature type (ProductIdResolver) or one row at a time through
 * callables that throw ProductMappingFailedException. Two pieces of state are shared: the volatile
 * enabled flag and the Disposable of the update in progress. Starting a new update or calling
 * reset disposes the previous update.
 */
package com.renvivel.mcsdk;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase;
import com.torletro.youcammakeup.database.mcsdk.ProductMappingDatabase.ProductMappingRow;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.productmapping.ProductMappingResponse;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.utility.networkcache.productmapping.ProductMappingQuery;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.renvivel.mcsdk.internal.ErrorCodeProvider;
import com.renvivel.mcsdk.internal.ErrorCodeUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.SkuBeautyMode;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class ProductMappingUtility {
    private static final String TAG = "ProductMappingUtility";

    /**
     * Only stored and returned here. It is volatile so that a value set on one thread is seen by
     * readers on other threads.
     */
    private static volatile boolean enabled;
    /**
     * Starts out already disposed, so the first dispose() in updateProductMapping and an early
     * reset() do nothing.
     */
    private static volatile Disposable updateDisposable = Disposables.disposed();

    public static void setEnabled(boolean enable) {
        Log.i(TAG, "set isEnabled=" + enable);
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Groups the rows of one feature type by SKU guid. Each entry pairs the product id of the
     * first row seen for that guid with a map from item guid to shade id. For example, rows
     * (A,P1,i1,s1) and (A,P1,i2,s2) give A → (P1, {i1:s1, i2:s2}). A later row for the same guid
     * adds only its shade, and a repeated item guid keeps the last shade id. The map is empty when
     * the type has no rows.
     */
    @WorkerThread
    private static Map<String, Pair<String, Map<String, String>>> loadProductMap(SkuBeautyMode.FeatureType featureType) {
        MakeupLib.checkWorkerThread();
        List<ProductMappingRow> productMap = ProductMappingDatabase.getInstance()
                .findByType(featureType.toString());
        Map<String, Pair<String, Map<String, String>>> productIdsMap = new HashMap<>();
        for (ProductMappingRow makeupEffectRecord : productMap) {
            Pair<String, Map<String, String>> productPair = productIdsMap.get(makeupEffectRecord.getSkuGuid());
            if (productPair != null) {
                productPair.second.put(makeupEffectRecord.getSkuItemGuid(), makeupEffectRecord.getShadetId());
            } else {
                Map<String, String> shadeIdsMap = new HashMap<>();
                shadeIdsMap.put(makeupEffectRecord.getSkuItemGuid(), makeupEffectRecord.getShadetId());
                productIdsMap.put(makeupEffectRecord.getSkuGuid(), new Pair<>(makeupEffectRecord.getProductId(), shadeIdsMap));
            }
        }
        return productIdsMap;
    }

    /**
     * Compares against the "N/A" sentinel that ProductIdResolver returns for every missing
     * mapping. A null itemId throws NullPointerException.
     */
    static boolean isNotAvailable(String itemId) {
        return itemId.equals(ProductIdResolver.NOT_AVAILABLE);
    }

    interface ProductIdLookup {
        ProductIdLookup NOP = new IdentityMappingStrategy();

        String getProductId(String skuGuid);

        String getShadeId(String skuGuid, String subItemGuid);
    }

    /**
     * Loads the table once, in the constructor, and answers from that in-memory snapshot
     * afterwards. A later updateProductMapping is not reflected until a new resolver is created.
     * Since loadProductMap checks for a worker thread, construction must also happen off the main
     * thread.
     */
    static class ProductIdResolver implements ProductIdLookup {
        private static final String NOT_AVAILABLE = "N/A";
        private final Map<String, Pair<String, Map<String, String>>> productMap;

        ProductIdResolver(SkuBeautyMode.FeatureType featureType) {
            productMap = ProductMappingUtility.loadProductMap(featureType);
        }

        @Override
        public String getProductId(String skuGuid) {
            Pair<String, Map<String, String>> temp;
            temp = productMap.get(skuGuid);
            if (temp == null || TextUtils.isEmpty(temp.first)) {
                Log.e(TAG, "can not get productId by skuGuid=" + skuGuid);
                return NOT_AVAILABLE;
            }
            return temp.first;
        }

        @Override
        public String getShadeId(String skuGuid, String subItemGuid) {
            String shadeId;
            Pair<String, Map<String, String>> temp;
            temp = productMap.get(skuGuid);
            // A shade is reported only when its SKU also has a non-empty product id, so a SKU
            // without a product id yields "N/A" here as well.
            if (temp == null || TextUtils.isEmpty(temp.first) || temp.second == null || temp.second.isEmpty()) {
                Log.e(TAG, "can not get shadetId by skuGuid=" + skuGuid);
                return NOT_AVAILABLE;
            }
            shadeId = temp.second.get(subItemGuid);
            if (TextUtils.isEmpty(shadeId)) {
                Log.e(TAG, "can not get productId by skuGuid=" + skuGuid + " and skuItemGuid=" + subItemGuid);
                return NOT_AVAILABLE;
            }
            return shadeId;
        }
    }

    static ProductIdResolver createProductIdResolver(SkuBeautyMode.FeatureType featureType) {
        return new ProductIdResolver(featureType);
    }

    @MainThread
    public static void updateProductMapping(MakeupLib.EnableMappingModeCallback callback) {
        MakeupLib.checkMainThread();
        // Disposing the previous update runs its doOnDispose, which reports ErrorCode.OTHER to the
        // old callback before the new update starts.
        updateDisposable.dispose();
        // flatMapSingle subscribes to the query for every feature type, and toList succeeds only
        // when all of them succeed. If any query fails, nothing is saved and the error callback
        // receives the error code mapped from that throwable. An exception thrown while saving in
        // doOnSuccess also arrives at the error callback. Both callbacks run on the main thread.
        updateDisposable = Observable.fromIterable(SkuManager.getFeatureTypeNames())
                .flatMapSingle(ProductMappingUtility::queryProductMapping)
                .toList()
                .doOnSuccess(ProductMappingUtility::saveProductMapping)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> {
                    Log.e(TAG, "there is an other update product task, cancel old one.");
                    callback.onFailure(ErrorCode.OTHER);
                })
                .subscribe(
                        list -> {
                            Log.i(TAG, "product mapping updated.");
                            callback.onSuccess();
                        },
                        throwable -> {
                            Log.w(TAG, "product mapping update failed.", throwable);
                            callback.onFailure(ErrorCodeUtils.fromThrowable(throwable));
                        });
    }

    /**
     * Keeps the feature type alongside its products, because flatMapSingle does not preserve the
     * order of results and the saved rows need the type.
     */
    private static SingleSource<Pair<String, List<ProductMappingResponse.Product>>> queryProductMapping(String type) {
        return new ProductMappingQuery(type).execute()
                .map(response -> {
                    Log.i(TAG, "type: " + type + ", query from network succeed");
                    return new Pair<String, List<ProductMappingResponse.Product>>(type, response.getProducts());
                });
    }

    // Collects the complete records of all types and replaces the mapping table with them.
    private static void saveProductMapping(List<Pair<String, List<ProductMappingResponse.Product>>> typedProducts) {
        // A product with an empty SKU guid or product id is dropped together with all its shades.
        // A shade with an empty item guid or shade id is dropped on its own. For example, product
        // (A,P) with items (i1,s1) and (i2,"") yields one row, (type,A,P,i1,s1).
        List<ProductMappingRow> records = new LinkedList<>();
        for (Pair<String, List<ProductMappingResponse.Product>> typedProduct : typedProducts) {
            for (ProductMappingResponse.Product product : typedProduct.second) {
                if (TextUtils.isEmpty(product.skuGUID) || TextUtils.isEmpty(product.productId)) {
                    Log.d(TAG, "skip it, there is empty id, skuGUID=" + product.skuGUID + ", productId=" + product.productId);
                    continue;
                }
                for (ProductMappingResponse.Shade shade : product.items) {
                    if (TextUtils.isEmpty(shade.skuItemGUID) || TextUtils.isEmpty(shade.shadetId)) {
                        Log.d(TAG, "skip it, there is empty id, skuItemGUID=" + shade.skuItemGUID + ", shadetId=" + shade.shadetId);
                        continue;
                    }
                    records.add(new ProductMappingRow(typedProduct.first, product.skuGUID, product.productId,
                            shade.skuItemGUID, shade.shadetId));
                }
            }
        }
        // When the server yields no usable rows, the table is cleared rather than left as it was.
        // This clear happens outside the transaction used below.
        if (records.isEmpty()) {
            Log.i(TAG, "product mapping table from server is empty");
            ProductMappingDatabase.getInstance().clearAll();
            return;
        }
        // Clearing and inserting run through SqlUtils.runInTransaction on the writable database,
        // so both steps happen in one transaction.
        SqlUtils.runInTransaction(ProductMappingDatabase.getInstance().getWritableDatabase(),
                () -> replaceProductMapping(records));
    }

    private static void replaceProductMapping(List<ProductMappingRow> records) {
        ProductMappingDatabase.getInstance().clearAll();
        // insertAll reports failure by returning false. Throwing here turns that into an exception
        // inside the transaction callback and makes the update fail.
        if (!ProductMappingDatabase.getInstance().insertAll(records)) {
            throw new RuntimeException("Insert to database failed.");
        }
    }

    private static Callable<ProductMappingRow> createProductIdTask(String productId) {
        return () -> getProductIdOrThrow(productId);
    }

    /**
     * Looks up the row by product id. An empty or null id, or no matching row, throws
     * ProductMappingFailedException, which carries ErrorCode.PRODUCT_MAPPING_FAILED.
     */
    static ProductMappingRow getProductIdOrThrow(String productId) {
        MakeupLib.checkWorkerThread();
        if (TextUtils.isEmpty(productId)) {
            throw new ProductMappingFailedException("productId is empty");
        }
        Optional<ProductMappingRow> result = ProductMappingDatabase.getInstance().findByProductId(productId);
        if (!result.isPresent()) {
            throw new ProductMappingFailedException("can not get mapped id");
        }
        return result.get();
    }

    private static Callable<ProductMappingRow> createShadeIdTask(String skuGuid, String skuItemGuid) {
        return () -> getShadeIdOrThrow(skuGuid, skuItemGuid);
    }

    /**
     * Both mapSku and subscribeMappedId pass a product id and a shade id into these two
     * parameters, which then go to findByProductAndShade. An empty or null value, or no row,
     * throws ProductMappingFailedException.
     */
    static ProductMappingRow getShadeIdOrThrow(String skuGuid, String skuItemGuid) {
        MakeupLib.checkWorkerThread();
        if (TextUtils.isEmpty(skuGuid) || TextUtils.isEmpty(skuItemGuid)) {
            throw new ProductMappingFailedException("productId and shadetId can not be empty");
        }
        Optional<ProductMappingRow> result = ProductMappingDatabase.getInstance().findByProductAndShade(skuGuid, skuItemGuid);
        if (!result.isPresent()) {
            throw new ProductMappingFailedException("can not get mapped id");
        }
        return result.get();
    }

    /**
     * The SKU guid and SKU item guid a product id and shade id map to, looked up on the io
     * scheduler. No mapping fails with ProductMappingFailedException.
     */
    static Single<ProductMappingRow> mapSku(String productId, String shadeId) {
        return Single.fromCallable(createShadeIdTask(productId, shadeId))
                .subscribeOn(Schedulers.io());
    }

    static Callable<ProductMappingRow> createMappedIdTask(String productId, String shadeId) {
        return () -> getMappedIdOrThrow(productId, shadeId);
    }

    /**
     * Runs the opposite direction from getShadeIdOrThrow. mapEffectIds passes an effect's SKU guid
     * and item guid in, and reads the product id and shade id off the row that findBySkuAndItem
     * returns.
     */
    static ProductMappingRow getMappedIdOrThrow(String productId, String shadeId) {
        MakeupLib.checkWorkerThread();
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(shadeId)) {
            throw new ProductMappingFailedException("productId and shadetId can not be empty");
        }
        Optional<ProductMappingRow> result = ProductMappingDatabase.getInstance().findBySkuAndItem(productId, shadeId);
        if (!result.isPresent()) {
            throw new ProductMappingFailedException("can not get mapped id");
        }
        return result.get();
    }

    /**
     * Keeps the input order. SKIN_SMOOTH effects pass through unchanged. Every other effect is
     * replaced by a copy whose SKU guid becomes the product id, whose item guid becomes the shade
     * id, and whose SKU set guid is cleared. Effects that cannot be mapped are logged and dropped,
     * so the result can be shorter. For example, [SKIN_SMOOTH, lip(A,i1)→(P1,s1), unmapped blush]
     * gives [SKIN_SMOOTH, lip(P1,s1)].
     */
    @WorkerThread
    static List<MakeupEffectID> mapEffectIds(List<MakeupEffectID> effectIDList) {
        MakeupLib.checkWorkerThread();
        ImmutableList.Builder<MakeupEffectID> builder = ImmutableList.builder();
        for (MakeupEffectID origId : effectIDList) {
            MakeupEffect type = origId.getType();
            if (type == MakeupEffect.SKIN_SMOOTH) {
                builder.add(origId);
                continue;
            }
            final String skuGuid = origId.getSkuGuid();
            final String skuItemGuid = origId.getSkuItemGuid();
            MakeupEffectID localEffectID;
            try {
                // The callable runs synchronously on this worker thread. Catching Throwable means
                // a mapping failure drops only this effect instead of failing the whole list.
                ProductMappingRow result = createMappedIdTask(skuGuid, skuItemGuid).call();
                localEffectID = MakeupEffectID.toBuilder(origId).setSkuSetGuid("").setSkuGuid(result.getProductId()).setSkuItemGuid(result.getShadetId()).build();
                builder.add(localEffectID);
            } catch (Throwable e) {
                Log.w(TAG, "makeupEffect=" + type, e);
            }
        }

        return builder.build();
    }

    /**
     * Passes the whole list to findByProductIds, and each returned row adds productId → SKU guid.
     * Ids with no row are absent from the result, and when several rows share a product id, the
     * last one's SKU guid wins.
     */
    @WorkerThread
    static Map<String, String> mapShadeIdsToProductIds(List<String> shadeId) {
        MakeupLib.checkWorkerThread();
        List<ProductMappingRow> result = ProductMappingDatabase.getInstance().findByProductIds(shadeId);
        Map<String, String> productIdMap = new HashMap<String, String>(result.size());
        for (ProductMappingRow r : result) {
            productIdMap.put(r.getProductId(), r.getSkuGuid());
        }
        return productIdMap;
    }

    /**
     * Performs the same lookup as mapSku, but delivers the row or the error on the main thread.
     * The caller owns the returned Disposable and cancels the delivery by disposing it.
     */
    static Disposable subscribeMappedId(@NonNull String productId, @NonNull String shadeId, Consumer<ProductMappingRow> success, Consumer<Throwable> error) {
        return Single.fromCallable(createShadeIdTask(productId, shadeId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, error);
    }

    /**
     * Looks up a row by product id on the io scheduler. An empty id or a missing row reaches the
     * error consumer on the main thread.
     */
    static Disposable subscribeProductId(@NonNull String productId, Consumer<ProductMappingRow> success, Consumer<Throwable> error) {
        return Single.fromCallable(createProductIdTask(productId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success, error);
    }

    /**
     * Disposing an update that is still running fires its doOnDispose, which reports
     * ErrorCode.OTHER to that update's callback. Swapping in an already-disposed Disposable makes
     * the next dispose() a no-op.
     */
    public static void reset() {
        updateDisposable.dispose();
        updateDisposable = Disposables.disposed();
        enabled = false;
    }

    /**
     * Lets ErrorCodeProvider-aware code read ErrorCode.PRODUCT_MAPPING_FAILED from any lookup
     * failure. Because it is unchecked, it can be thrown from the Callable lambdas.
     */
    public static final class ProductMappingFailedException extends RuntimeException implements ErrorCodeProvider {
        ProductMappingFailedException(String message) {
            super(message);
        }

        @Override
        public ErrorCode getErrorCode() {
            return ErrorCode.PRODUCT_MAPPING_FAILED;
        }
    }
}
