/*
 * Declares the calls a host implements to switch distributor pages, list search results or open a
 * selection dialog.
 */
package com.norralia.android.senelooks.mainActivity.distributors

import com.norralia.android.senelooks.models.jsonObjects.Distributor

interface DistributorSearchCallback {

    fun showDistributorSearchPage()
    fun showFindDistributorPage()
    fun showMyDistributorPage()
    fun showDistributorSearchResultsPage(distributors: List<Distributor>)
    fun showSelectDistributorDialog(distributor: Distributor)
}
