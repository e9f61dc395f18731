/*
 * Screen operations the presenter calls to show progress, results, errors and the search button
 * state.
 */
package com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor

interface FindMyDistributorView {

    fun showLoadingSpinner()

    fun hideLoadingSpinner()

    fun showNoResultsToast()

    fun showErrorMessage(errorMessage: String)

    fun enableButton()

    fun disableButton()

}
