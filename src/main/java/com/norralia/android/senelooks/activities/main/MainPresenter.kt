/*
 * Runs the startup network sequence as soon as it is constructed: fetch a token on the IO
 * scheduler, handle it on the main thread, store it, then load the saved distributor if there is
 * one. A token failure ends in loadingFailed. A distributor failure still ends in finishLoading.
 * The subscriptions are not kept, so nothing here can cancel them.
 */
package com.norralia.android.senelooks.activities.main

import android.util.Log
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.interactor.TokenFetchInteractor
import com.norralia.android.senelooks.utilities.Util
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter(private val view: MainView)
{
    private val TAG = MainPresenter::class.java.simpleName

    init
    {
        TokenFetchInteractor.obtainToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token ->
                    Util.setToken(token)

                    val dist_id = view.getDistId()
                    // Ids of 0 or less mean nothing was saved, so loading ends without a
                    // distributor request.
                    if (dist_id > 0)
                    {
                        retrieveMyDistributor(dist_id)
                    }
                    else {
                        view.finishLoading()
                    }

                },{ error ->
                    Log.d(TAG, "[obtainToken] onError error=$error")
                    view.loadingFailed()
                })
    }

    private fun retrieveMyDistributor(dist_id: Int)
    {
        DistributorFetchInteractor.getDistributorById(dist_id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    Util.setCurrentDistributor(response.data)
                    view.finishLoading()
                },{ error ->
                    Log.d(TAG, "[getDistributor] onError error=$error")
                    // Loading still ends here, but no distributor is set, so the My Distributor
                    // tab opens the find page.
                    view.finishLoading()
                })
    }

}
