/*
 * Validates the name, location and zip search fields and, when they pass, fetches matching
 * distributors on an IO thread and handles the reply on the main thread. Each validate method
 * first clears its own errors on the view, then either shows field errors or adds a subscription
 * to the shared disposable set. A non-empty result goes to the callback to open the results page,
 * and an empty one shows a toast. Failed requests are only logged, so the user sees nothing.
 * onDestroyView clears the set, so pending results are dropped.
 */
package com.norralia.android.senelooks.distributors.distributorSearch

import android.util.Log
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.models.jsonObjects.DistributorsResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DistributorSearchPresenter(private val view: DistributorSearchView, private val callback: DistributorSearchCallback) {
    /**
     * Log tag for the error handlers of all three searches.
     */
    private val TAG: String = DistributorSearchPresenter::class.java.simpleName
    /** The running searches, disposed with the view. */
    private val searches = CompositeDisposable()

    fun validateNameInput(firstName: String, lastName: String) {
        view.clearNameErrors()
        // Only emptiness is checked, so a name of spaces still starts a search.
        if (firstName.isNotEmpty() && lastName.isNotEmpty()) {
            searches.add(DistributorFetchInteractor.getDistributorsByName(firstName, lastName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ distributorsResponse: DistributorsResponse -> onResponseReceived(distributorsResponse.data) },
                            { error: Throwable ->
                                Log.e(TAG, "[getDistributors] onError error=${error.localizedMessage}") }))
        } else {
            // The two checks are independent, so both errors can show at once.
            if (firstName.isEmpty()) {
                view.showFirstNameError()
            }
            if (lastName.isEmpty()) {
                view.showLastNameError()
            }
        }
    }

    fun validateLocationInput(city: String, state: String) {
        view.clearLocationErrors()
        // Only the city is required; state is passed through even when empty.
        if (city.isNotEmpty()) {
            searches.add(DistributorFetchInteractor.getDistributorsByLocation(city, state)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ distributorsResponse: DistributorsResponse -> onResponseReceived(distributorsResponse.data) },
                            { error: Throwable ->
                                Log.e(TAG, "[getDistributors] onError error=${error.localizedMessage}") }))
        } else {
            view.showCityError()
        }
    }

    fun validateZipCodeInput(zipCode: String) {
        view.clearZipError()
        // The zip must be exactly five characters: "1234" or "123456" shows the error, and the
        // characters themselves are not checked.
        if (zipCode.isNotEmpty() && zipCode.length == 5) {
            searches.add(DistributorFetchInteractor.getDistributorsByZipCode(zipCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ distributorsResponse: DistributorsResponse -> onResponseReceived(distributorsResponse.data) },
                            { error: Throwable ->
                                Log.e(TAG, "[getDistributors] onError error=${error.localizedMessage}") }))
        } else {
            view.showZipError()
        }
    }

    /** Stops the searches still running, so no result reaches a destroyed view. */
    fun onDestroyView() = searches.clear()

    /**
     * Called on the main thread because of observeOn, so it may touch the view and callback.
     */
    private fun onResponseReceived(distributors: MutableList<Distributor>) {
        if (!distributors.isEmpty()) {
            callback.showDistributorSearchResultsPage(distributors)
        } else {
            view.showNoResultsToast()
        }
    }
}
