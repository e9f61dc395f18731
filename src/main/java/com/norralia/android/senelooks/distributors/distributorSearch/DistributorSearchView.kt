/*
 * Error and feedback actions the search presenter calls on its screen.
 */
package com.norralia.android.senelooks.distributors.distributorSearch

interface DistributorSearchView {
    fun clearNameErrors()
    fun clearLocationErrors()
    fun clearZipError()

    fun showFirstNameError()
    fun showLastNameError()
    fun showCityError()
    fun showZipError()
    fun showNoResultsToast()
}
