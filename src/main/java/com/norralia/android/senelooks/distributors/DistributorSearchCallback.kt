/*
 * Callback through which search code asks its host to show one of four pages, or a selection
 * dialog for one distributor.
 */
package com.norralia.android.senelooks.distributors

import com.norralia.android.senelooks.models.jsonObjects.Distributor

interface DistributorSearchCallback {
    fun showMyDistributorPage()
    fun showFindDistributorPage()
    fun showDistributorSearchPage()
    fun showDistributorSearchResultsPage(distributorList: MutableList<Distributor>)
    fun showSelectDistributorDialog(distributor: Distributor)

}
