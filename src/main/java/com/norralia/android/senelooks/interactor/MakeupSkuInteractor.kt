/*
 * Loads the makeup SDK's SKU lists for fourteen makeup effects and caches them in a map shared
 * across every call, since all state and behavior live in the companion object. getSkuData first
 * asks the SKU handler whether local data is stale; if it is, the cache is cleared and a server
 * sync runs before loading. Loading chains one asynchronous request per effect, each starting only
 * after the previous one has finished and each served from the cache when possible. The effects
 * with a non-empty list are then passed to the completion. Any SDK failure goes to
 * callback.onError, and the chain stops there without calling the completion.
 */
package com.norralia.android.senelooks.interactor

import android.util.Log
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.MakeupLib
import com.renvivel.mcsdk.SkuHandler
import com.renvivel.mcsdk.SkuInfo

class MakeupSkuInteractor {

    companion object {
        /**
         * Used only as the log tag for every message in this class.
         */
        internal val TAG: String = MakeupSkuInteractor::class.java.simpleName

        /**
         * Read once when the companion is initialized. Each SDK call goes through ?.apply, so when
         * this is null the request is skipped and neither the completion nor callback.onError
         * runs.
         */
        private val skuHandler: SkuHandler? = MakeupLib.getSkuHandler()
        /**
         * Written by getSkuByEffect and cleared by getSkuData when an update is needed. It can
         * hold empty lists, because filtering only builds a separate map for the result.
         */
        internal val cachedSkuData: HashMap<MakeupEffect, List<SkuInfo>> = hashMapOf()

        /**
         * Always loads the LIVE handler type, reporting errors through callback and delivering the
         * filtered map to completion.
         */
        fun getSkuData(callback: ProductCatalogInteractor.CatalogRetrievalCallback, completion: ((HashMap<MakeupEffect, List<SkuInfo>>) -> Unit)): Unit {
            checkNeedToUpdate(callback, { needToUpdate: Boolean ->
                if (needToUpdate) {
                    // Stale data: drop the cache and sync before reloading
                    cachedSkuData.clear()
                    // Clearing comes before the sync so that the reload that follows misses the
                    // cache and fetches the synced lists instead of the old ones.
                    syncServer(callback, { getSkuDataInternal(callback, SkuHandler.Type.LIVE, completion) })
                } else {
                    getSkuDataInternal(callback, SkuHandler.Type.LIVE, completion)
                }
            })
        }

        /**
         * Turns the SDK callback into a plain Boolean completion; on failure only callback.onError
         * is called.
         */
        private fun checkNeedToUpdate(callback: ProductCatalogInteractor.CatalogRetrievalCallback, completion: ((Boolean) -> Unit)): Unit {
            skuHandler?.apply {
                checkNeedToUpdate(object : SkuHandler.CheckNeedToUpdateCallback {
                    override fun onSuccess(needUpdate: Boolean) {
                        Log.d(TAG, "[checkNeedToUpdate] needUpdate=" + needUpdate)
                        completion(needUpdate)
                    }

                    override fun onFailure(errorCode: ErrorCode?) {
                        Log.d(TAG, "[checkNeedToUpdate] onFailure, errorCode=" + errorCode)
                        // errorCode is nullable, and Kotlin's toString on null gives the text
                        // "null".
                        callback.onError(errorCode.toString())
                    }
                })
            }
        }

        internal fun syncServer(callback: ProductCatalogInteractor.CatalogRetrievalCallback, completion: (() -> Unit)): Unit {
            skuHandler?.apply {
                syncServer(object : SkuHandler.SyncServerCallback{
                    // Progress is only logged and not passed on to callback.
                    override fun progress(count: Int, total: Int) {
                        Log.d(TAG, "[syncServer] progress count/total=" + count + "/" + total)
                    }

                    override fun onSuccess() {
                        Log.d(TAG, "[syncServer] onSuccess")
                        completion()
                    }

                    override fun onFailure(errorCode: ErrorCode?) {
                        Log.d(TAG, "[syncServer] onFailure, errorCode=" + errorCode)
                        callback.onError(errorCode.toString())
                    }
                })
            }
        }

        /**
         * tempSkuMap is local, so partial results from one call stay out of another call's result.
         * If the request for, say, BLUSH fails, the later effects are not requested and completion
         * never runs for this call.
         */
        internal fun getSkuDataInternal(callback: ProductCatalogInteractor.CatalogRetrievalCallback, skuHandlerType: SkuHandler.Type, completion: ((HashMap<MakeupEffect, List<SkuInfo>>) -> Unit)): Unit {
            val tempSkuMap: HashMap<MakeupEffect, List<SkuInfo>> = hashMapOf()

            getSkuByEffect(callback, MakeupEffect.EYE_SHADOW, skuHandlerType, { eyeShadowSkuList: List<SkuInfo> ->
                tempSkuMap[MakeupEffect.EYE_SHADOW] = eyeShadowSkuList
                getSkuByEffect(callback, MakeupEffect.EYELASHES, skuHandlerType, { eyelashesSkuList: List<SkuInfo> ->
                    tempSkuMap[MakeupEffect.EYELASHES] = eyelashesSkuList
                    getSkuByEffect(callback, MakeupEffect.MASCARA, skuHandlerType, { mascaraSkuList: List<SkuInfo> ->
                        tempSkuMap[MakeupEffect.MASCARA] = mascaraSkuList
                        getSkuByEffect(callback, MakeupEffect.EYELINER, skuHandlerType, { eyelinerSkuList: List<SkuInfo> ->
                            tempSkuMap[MakeupEffect.EYELINER] = eyelinerSkuList
                            getSkuByEffect(callback, MakeupEffect.BLUSH, skuHandlerType, { blushSkuList: List<SkuInfo> ->
                                tempSkuMap[MakeupEffect.BLUSH] = blushSkuList
                                getSkuByEffect(callback, MakeupEffect.FOUNDATION, skuHandlerType, { foundationSkuList: List<SkuInfo> ->
                                    tempSkuMap[MakeupEffect.FOUNDATION] = foundationSkuList
                                    getSkuByEffect(callback, MakeupEffect.LIPSTICK, skuHandlerType, { lipstickSkuList: List<SkuInfo> ->
                                        tempSkuMap[MakeupEffect.LIPSTICK] = lipstickSkuList
                                        getSkuByEffect(callback, MakeupEffect.SKIN_SMOOTH, skuHandlerType, { skinSmoothSkuList: List<SkuInfo> ->
                                            tempSkuMap[MakeupEffect.SKIN_SMOOTH] = skinSmoothSkuList
                                            getSkuByEffect(callback, MakeupEffect.EYE_COLOR, skuHandlerType, { eyeColorSkuList: List<SkuInfo> ->
                                                tempSkuMap[MakeupEffect.EYE_COLOR] = eyeColorSkuList
                                                getSkuByEffect(callback, MakeupEffect.EYEBROW, skuHandlerType, { eyebrowSkuList: List<SkuInfo> ->
                                                    tempSkuMap[MakeupEffect.EYEBROW] = eyebrowSkuList
                                                    getSkuByEffect(callback, MakeupEffect.FACE_ART, skuHandlerType, { faceArtSkuList: List<SkuInfo> ->
                                                        tempSkuMap[MakeupEffect.FACE_ART] = faceArtSkuList
                                                        getSkuByEffect(callback, MakeupEffect.FACE_SHAPER, skuHandlerType, { faceSharperSkuList: List<SkuInfo> ->
                                                            tempSkuMap[MakeupEffect.FACE_SHAPER] = faceSharperSkuList
                                                            getSkuByEffect(callback, MakeupEffect.EYE_ENLARGER, skuHandlerType, { eyeEnlargerSkuList: List<SkuInfo> ->
                                                                tempSkuMap[MakeupEffect.EYE_ENLARGER] = eyeEnlargerSkuList
                                                                getSkuByEffect(callback, MakeupEffect.LIP_LINER, skuHandlerType, { lipLinerSkuList: List<SkuInfo> ->
                                                                    tempSkuMap[MakeupEffect.LIP_LINER] = lipLinerSkuList
                                                                    // Runs only after all fourteen effects have an
                                                                    // entry, for example a map where LIPSTICK has an
                                                                    // empty list and the other thirteen effects have
                                                                    // SKUs.
                                                                    completion(filterSkuData(tempSkuMap))
                                                                })
                                                            })
                                                        })
                                                    })
                                                })
                                            })
                                        })
                                    })
                                })
                            })
                        })
                    })
                })
            })
        }

        internal fun getSkuByEffect(callback: ProductCatalogInteractor.CatalogRetrievalCallback, makeupEffect: MakeupEffect, skuHandlerType: SkuHandler.Type, completion: ((List<SkuInfo>) -> Unit)): Unit {
            // A cache hit calls completion synchronously, before this method returns. A cached
            // empty list also counts as a hit, so that effect is not fetched again until the cache
            // is cleared.
            if (cachedSkuData.isNotEmpty() && cachedSkuData.containsKey(makeupEffect)) {
                completion(cachedSkuData[makeupEffect]!!)
                return
            }

            skuHandler?.apply {
                getListByEffect(makeupEffect, skuHandlerType, object : SkuHandler.GetListCallback {
                    override fun onSuccess(skuList: List<SkuInfo>?) {
                        Log.d(TAG, "[setupEffect] onSuccess")
                        // The list is cached even when it is empty, so filtering later decides
                        // whether the effect shows up in the result.
                        skuList!!.let {
                            cachedSkuData.put(makeupEffect, it)
                            completion.invoke(it)
                        }
                    }

                    // The failure is not cached, so a later call requests this effect again.
                    override fun onFailure(errorCode: ErrorCode?) {
                        Log.d(TAG, "[setupEffect] onFailure, errorCode=" + errorCode)
                        callback.onError(errorCode.toString())
                    }
                })
            }
        }

        // Keeps only the effects that have at least one SKU
        internal fun filterSkuData(skuMap: HashMap<MakeupEffect, List<SkuInfo>>): HashMap<MakeupEffect, List<SkuInfo>> {
            // Builds a new map and leaves skuMap unchanged, so the cache keeps its empty entries.
            val map: HashMap<MakeupEffect, List<SkuInfo>> = hashMapOf()
            // map is used only for its side effect of filling the new map. For example, {BLUSH=[a,
            // b], MASCARA=[]} gives {BLUSH=[a, b]}.
            skuMap.entries
                    .filter { it.value.isNotEmpty() }
                    .map { map.put(it.key, it.value) }

            // Returns an empty map when every effect's list was empty.
            return map
        }
    }
}
