/*
 * Calls a host implements to toggle a loading spinner and show errors.
 */
package com.norralia.android.senelooks.mainActivity.distributors

interface LoadingSpinnerCallback {
    fun showLoadingSpinner()
    fun hideLoadingSpinner()
    fun showErrorMessage(errorMessage: String)
}
