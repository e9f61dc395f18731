/*
 * Drives a distributor search: it enables the search button only while the typed text is
 * non-empty, and fetches distributors by coordinates or by ID through DistributorFetchInteractor
 * in coroutines on the main dispatcher. Every successful fetch ends in onResponseReceived, which
 * hides the spinner and then either hands a non-empty list to the callback or shows a no-results
 * toast. Failures are logged and shown as an error message.
 */
package com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor

import android.util.Log

import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FindMyDistributorPresenter(private val view: FindMyDistributorView, private val callback: DistributorSearchCallback) {

    private val TAG: String = FindMyDistributorPresenter::class.java.simpleName

    //region Private Member Variables
    private var isTextEmpty: Boolean = true

    init {
        view.disableButton()
    }
    //endregion

    //region Location Coroutines
    fun showDistributorsNearby(latitude: Double, longitude: Double) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = DistributorFetchInteractor.getDistributorsByLatLong(latitude, longitude)
                onResponseReceived(response.data)
            } catch (error: Exception) {
                Log.e(TAG, "[getDistributorsByLatLong] onError error=${error.localizedMessage}")
                view.hideLoadingSpinner()
                // localizedMessage may be null, so the exception's toString is the fallback text.
                view.showErrorMessage(error.localizedMessage ?: error.toString())
            }
        }
    }
    //endregion

    //region View Update Methods
    fun onTextChanged(text: String) {
        // Acts only when emptiness flips, so typing "a" then "ab" calls enableButton once, not
        // twice.
        if ((text.isEmpty()) != isTextEmpty) {
            isTextEmpty = text.isEmpty()

            if (isTextEmpty) {
                view.disableButton()
            } else {
                view.enableButton()
            }
        }
    }
    //endregion

    //region Fetch Distributor by ID Coroutine
    fun fieldInputted(distId: String) {
        view.showLoadingSpinner()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = DistributorFetchInteractor.getDistributorById(distId)

                // A null distributor becomes an empty list, which onResponseReceived turns into
                // the no-results toast.
                if (response.data == null) {
                    val noDistributorsNearby = ArrayList<Distributor>()
                    onResponseReceived(noDistributorsNearby)

                } else {
                    onResponseReceived(arrayListOf(response.data))
                }

            } catch (error: Exception) {
                Log.e(TAG, "[getDistributorById] onError error=${error.localizedMessage}")
                view.hideLoadingSpinner()
                view.showErrorMessage(error.localizedMessage ?: error.toString())
            }
        }
    }
    //endregion

    //region Handle Results Listener
    private fun onResponseReceived(distributors: List<Distributor>) {
        // Runs on the main thread because both callers launch on Dispatchers.Main.
        view.hideLoadingSpinner()

        if(distributors.isNotEmpty()) {
            callback.showDistributorSearchResultsPage(distributors)
        } else {
            view.showNoResultsToast()
        }
    }
    //endregion
}
