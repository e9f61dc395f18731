/*
 * Fetches makeup looks of the LIVE type through the SDK look handler and passes them to a
 * callback, keeping downloaded looks in a shared cache. getLookData first asks whether an update
 * is needed. If so, it clears the local looks and then the cache, syncs with the server, and only
 * then fetches. A fetch returns the cache when it is non-empty. Otherwise it lists the looks,
 * downloads them by guid and adds what arrives to the cache.
 */
package com.norralia.android.senelooks.interactor

import android.util.Log
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.LookHandler
import com.renvivel.mcsdk.LookInfo
import com.renvivel.mcsdk.MakeupLib

class MakeupLookInteractor {

    companion object {

        private val TAG = MakeupLookInteractor::class.java.simpleName
        /**
         * Nullable; when it is null every ?. call is skipped and the completion passed to it is
         * never invoked.
         */
        private val lookHandler = MakeupLib.getLookHandler()
        /**
         * Shared by all callers. It is filled only after a download delivers looks and emptied
         * only when an update is needed, so once non-empty it short-circuits every later fetch.
         */
        private val cachedLookList: MutableList<LookInfo> = mutableListOf()

        /**
         * 获取库内目前存储的Look列表
         * @param completion LookInfo 列表返回值
         */
        fun getLookData(completion: (List<LookInfo>) -> Unit) {
            checkNeedToUpdate { needToUpdate ->
                when (needToUpdate) {
                    true -> clearAllLooks {
                        // The cache is cleared inside the clearAll callback, so the fetch that
                        // follows cannot return looks from before the clear.
                        cachedLookList.clear()
                        // The fetch runs after sync whether it succeeded or failed, because both
                        // sync callbacks call completion.
                        syncServer {
                            getLookDataInternal(completion)
                        }
                    }
                    false -> getLookDataInternal(completion)
                }
            }
        }

        /**
         *  清空本地所有的 Look
         * @param completion 成功之后回调的方法
         */
        private fun clearAllLooks(completion: (() -> Unit)?) {
            lookHandler?.clearAll { completion?.invoke() }
        }

        /**
         * 检查是否需要单独进行同步操作，当且仅当返回值为true时说明需要手动同步。
         *
         * @param completion 检查完成之后会通过这个Callback进行回调。
         */
        private fun checkNeedToUpdate(completion: (needToUpdate: Boolean) -> Unit) {
            lookHandler?.checkNeedToUpdate(object : LookHandler.CheckNeedToUpdateCallback {
                override fun onSuccess(needToUpdate: Boolean) {
                    Log.d(TAG, "[checkNeedToUpdate] needToUpdate=$needToUpdate")
                    completion(needToUpdate)
                }

                override fun onFailure(errorCode: ErrorCode) {
                    Log.e(TAG, "[checkNeedToUpdate] onFailure, errorCode=$errorCode")
                    // A failed check counts as no update needed, so fetching goes on with the
                    // current local looks and cache.
                    completion(false)
                }
            })
        }

        /**
         * 与服务器同步
         */
        private fun syncServer(completion: () -> Unit) {
            lookHandler?.syncServer(object : LookHandler.SyncServerCallback {
                override fun onSuccess() {
                    Log.d(TAG, "[syncServer] onSuccess")
                    completion()
                }

                override fun onFailure(errorCode: ErrorCode) {
                    Log.e(TAG, "[syncServer] onFailure, errorCode=$errorCode")
                    completion()
                }
            })
        }

        private fun getLookDataInternal(completion: (List<LookInfo>) -> Unit) {
            if (cachedLookList.isNotEmpty()) {
                // Passes the cache list itself, not a copy, so the caller sees later additions to
                // it.
                completion(cachedLookList)
                return
            }
            lookHandler?.getList(LookHandler.Type.LIVE, object : LookHandler.GetListCallback {
                override fun onSuccess(lookList: List<LookInfo>?) {
                    Log.d(TAG, "[getList] onSuccess")
                    downloadLooks(lookList!!, completion)
                }

                override fun onFailure(errorCode: ErrorCode?) {
                    Log.e(TAG, "[getList] onFailure, errorCode=$errorCode")
                    completion(ArrayList())
                }
            })
        }

        private fun downloadLooks(lookList: List<LookInfo>, completion: (List<LookInfo>) -> Unit) {
            val guids: MutableList<String> = ArrayList()
            for (look in lookList) {
                guids.add(look.guid)
            }
            // An empty list skips the download call and completes with a new empty list.
            if (guids.isEmpty()) {
                completion(ArrayList())
                return
            }
            lookHandler?.downloadLooks(guids, object : LookHandler.DownloadLooksCallback {
                override fun progress(countFinished: Int, countTotal: Int) {
                    Log.d(TAG, "[downloadLooks] progress count/total=$countFinished/$countTotal")
                }

                override fun onComplete(newLooks: MutableMap<String, LookInfo>?, details: MutableMap<String, ErrorCode>?) {
                    // Completion gets the new looks, or an empty list when none arrived. The details
                    // map is logged when no look arrived.
                    if (newLooks?.isNotEmpty() == true) {
                        // Partial results count as success. If 3 guids are requested and 2 arrive,
                        // completion gets those 2 and the cache holds them. Later calls return
                        // those 2 without retrying the third.
                        completion(newLooks.values.toMutableList())
                        cachedLookList.addAll(newLooks.values)
                    } else {
                        Log.e(TAG, "[downloadLooks] no new looks, details=$details")
                        completion(ArrayList())
                    }
                }
            })
        }
    }
}
