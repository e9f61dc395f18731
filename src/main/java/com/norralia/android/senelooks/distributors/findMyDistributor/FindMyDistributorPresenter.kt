/*
 * Turns coordinates or a typed ID into a distributor list and routes it to the host callback, or
 * tells the view that nothing was found. Both fetches run on the io scheduler, deliver on the main
 * thread and converge in onResponseReceived. Separately, onTextChanged tracks whether the ID field
 * is empty to toggle the Enter button.
 */
package com.norralia.android.senelooks.distributors.findMyDistributor

import android.util.Log

import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.models.jsonObjects.DistributorResponse
import com.norralia.android.senelooks.models.jsonObjects.DistributorsResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FindMyDistributorPresenter(private val view: FindMyDistributorView, private val callback: DistributorSearchCallback) {

    private val TAG = FindMyDistributorPresenter::class.java.simpleName

    /**
     * Starts true to match the disabled button set in init.
     */
    private var isTextEmpty = true

    init {
        view.disableButton()
    }

    fun showDistributorsNearby(latitude: Double, longitude: Double) {
        // Errors here are only logged, so a failed nearby search shows the user nothing.
        DistributorFetchInteractor.getDistributorsByLatLong(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DistributorsResponse?> {
            override fun accept(t: DistributorsResponse?) {
                onResponseReceived(t!!.data)
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable?) {
                Log.d(TAG, "[getDistributors] onError error=" + t!!.localizedMessage)
            }
        })
    }

    fun onTextChanged(text: String) {
        // Acts only when emptiness flips: "" to "4" enables, "4" to "42" does nothing, "42" to ""
        // disables.
        if (text.isEmpty() != isTextEmpty) {
            isTextEmpty = text.isEmpty()
            if (isTextEmpty) {
                view.disableButton()
            } else {
                view.enableButton()
            }
        }
    }

    fun fieldInputted(distId: String) {
        DistributorFetchInteractor.getDistributorById(distId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DistributorResponse> {
                    override fun accept(t: DistributorResponse) {
                        // A response without data becomes an empty list, so it ends in the
                        // no-results toast rather than on an empty results page.
                        if (t.data == null) {
                            onResponseReceived(ArrayList())
                        } else {
                            onResponseReceived(arrayListOf(t.data!!))
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        Log.d(TAG, "[getDistributors] onError error=" + t!!.localizedMessage)
                        // Unlike the nearby search, a failed ID lookup also shows the no-results
                        // toast.
                        view.showNoResultsToast()
                    }
                })
    }

    private fun onResponseReceived(distributors: List<Distributor>) {
        // Non-empty lists open the results page; an empty list only produces a toast.
        if (!distributors.isEmpty()){
            callback.showDistributorSearchResultsPage(distributors)
        } else {
            view.showNoResultsToast()
        }
    }
}
