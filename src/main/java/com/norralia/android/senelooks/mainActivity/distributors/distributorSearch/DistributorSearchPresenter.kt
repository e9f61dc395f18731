/*
 * Drives a distributor search form: on creation it adapts the form to the current country and,
 * when an address is set, loads that country's regions off the main thread into the view. Each
 * validate method clears its own errors and either reports bad input or shows a spinner and starts
 * one interactor search in the shared main-thread scope. Every search that succeeds ends in
 * onResponseReceived, and onDestroyView cancels the scope, so it should be the last call.
 */
package com.norralia.android.senelooks.mainActivity.distributors.distributorSearch

import android.util.Log
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.network.MobileClient
import com.norralia.android.senelooks.network.responseBody.CountryRegionsBody
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DistributorSearchPresenter(private val view: DistributorSearchView,
                                 private val callback: DistributorSearchCallback) {
    private val TAG = "DistributorSearchPresenter"
    /** The region load and the searches run here and are cancelled with the view. */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        // New Zealand hides the state field and Hong Kong gets its own mode; other countries leave
        // the form unchanged here.
        if (Util.isNewZealand()) view.hideStateField() else if (Util.isHongKong()) view.switchToHkMode()
        // Without an initialised current address there is no country code to send, so no region
        // list is loaded.
        if (Util.isCurrentAddressInit()) scope.launch {
            try {
                val regions = withContext(Dispatchers.IO) {
                    MobileClient.mobileApi.getCountryRegions(
                            CountryRegionsBody(SeneCatalog.mobilePassKey,
                                    Util.currentAddress.countryCode, Util.currentLanguage)) }
                // Entries are shown as "<code> - <name>"; onRegionSelected splits them back
                val regionStrings =  Array(regions.size) {"${regions[it].regionCode} - ${regions[it].regionName}"}
                view.setRegionList(regionStrings)
            } catch (e: Exception) {
                // Cancellation is rethrown so that onDestroyView stops the coroutine rather than
                // having it shown as an error; the same holds in each search below.
                if (e is CancellationException) throw e
                Log.e(TAG, "[getRegions] onError error=${e.localizedMessage}")
                // A failure without a message is only logged.
                e.localizedMessage?.let { view.showErrorMessage(it) }
            }
        }
    }
    fun validateNameInput(firstName: String, lastName: String) {
        view.clearNameErrors()
        // Records a first-name failure so the last-name checks still run and show their own error,
        // while the search starts only when both names pass; for "A" and "Smith" only the short
        // first-name error appears and nothing is fetched.
        var error = false
        if (firstName.isEmpty()) {
            view.showFirstNameMissingError()
            error = true
        } else if (firstName.length < 2) {
            view.showFirstNameShortError()
            error = true
        }
        if (lastName.isEmpty())
            view.showLastNameMissingError()
        else if (lastName.length < 2)
            view.showLastNameShortError()
        else if (!error) {
            view.showLoadingSpinner()
            scope.launch {
                try {
                    onResponseReceived(DistributorFetchInteractor.getDistributorsByName(firstName, lastName).data)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(TAG, "[getDistributorsByName] onError error=${e.localizedMessage}")
                    view.hideLoadingSpinner()
                    e.localizedMessage?.let { view.showErrorMessage(it) }
                }
            }
        }
    }

    fun validateLocationInput(city: String, state: String) {
        view.clearLocationErrors()
        if (city.isNotEmpty()) {
            view.showLoadingSpinner()
            // New Zealand searches send no state, matching its hidden state field.
            val stateTmp = if (Util.isNewZealand()) null else state
            if (Util.isCurrentAddressInit()) scope.launch {
                try {
                    onResponseReceived(DistributorFetchInteractor.getDistributorsByLocation(
                            city, stateTmp, Util.currentAddress.countryCode).data)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(TAG, "[getDistributorsByLocation] onError error=${e.localizedMessage}")
                    view.hideLoadingSpinner()
                    e.localizedMessage?.let { view.showErrorMessage(it) }
                }
            } else view.hideLoadingSpinner()
        } else
            view.showCityError()
    }

    fun validateZipCodeInput(zipCode: String) {
        view.clearZipError()
        // Only exactly five characters pass, and their content is not checked, so "12a45" still
        // starts a search.
        if (zipCode.isNotEmpty() && zipCode.length == 5) {
            view.showLoadingSpinner()
            scope.launch {
                try {
                    onResponseReceived(DistributorFetchInteractor.getDistributorsByZipCode(zipCode).data)
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(TAG, "[getDistributorsByZipCode] onError error=${e.localizedMessage}")
                    view.hideLoadingSpinner()
                    e.localizedMessage?.let { view.showErrorMessage(it) }
                }
            }
        } else
            view.showZipError()
    }

    fun onRegionSelected(state: String) {
        // For "CA - California" this keeps "CA"; a string without the separator is set whole.
        val code = state.split(" - ")
        view.setRegionField(code[0]) }

    /** Cancels the region load and the searches still running, so no result reaches a destroyed view. */
    fun onDestroyView() = scope.cancel()

    /**
     * Hides the spinner before either outcome, and only a non-empty list leaves this screen for
     * the results page.
     */
    private fun onResponseReceived(body: List<Distributor>) {
        view.hideLoadingSpinner()
        if (body.isNotEmpty())
            callback.showDistributorSearchResultsPage(body)
        else
            view.showNoResultsToast()
    }
}
