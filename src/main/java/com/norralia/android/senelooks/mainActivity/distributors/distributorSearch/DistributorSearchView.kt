/*
 * Screen operations the presenter calls: per-field error display and clearing, the region list and
 * field, country-specific layout changes, the loading spinner, and error and no-result messages.
 */
package com.norralia.android.senelooks.mainActivity.distributors.distributorSearch

interface DistributorSearchView {
    fun showZipError()
    fun clearZipError()
    fun showCityError()
    fun clearLocationErrors()
    fun setRegionList(regions: Array<String>)
    fun setRegionField(region: String)
    fun hideStateField()
    fun switchToHkMode()
    fun showFirstNameMissingError()
    fun showFirstNameShortError()
    fun showLastNameMissingError()
    fun showLastNameShortError()
    fun clearNameErrors()
    fun showLoadingSpinner()
    fun hideLoadingSpinner()
    fun showErrorMessage(errorMessage: String)
    fun showNoResultsToast()
}
