/*
 * Screen actions the presenter drives: Enter button state and no-results toast.
 */
package com.norralia.android.senelooks.distributors.findMyDistributor

interface FindMyDistributorView {

    fun enableButton()

    fun disableButton()

    fun showNoResultsToast()
}
