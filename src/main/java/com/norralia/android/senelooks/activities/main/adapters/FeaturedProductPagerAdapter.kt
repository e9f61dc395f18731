/*
 * Supplies a fragment pager with one FeaturedProductFragment per product, handing each fragment
 * its product before returning it, and reports the product count as the page count.
 */
package com.norralia.android.senelooks.activities.main.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.norralia.android.senelooks.activities.main.fragments.FeaturedProductFragment
import com.norralia.android.senelooks.models.SGProduct

class FeaturedProductPagerAdapter(fm: FragmentManager, private val products: List<SGProduct>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // A new fragment is made on each call, so what a page shows depends only on the product at
        // that position.
        val fragment = FeaturedProductFragment()
        fragment.featuredProduct = products[position]
        return fragment
    }

    override fun getCount(): Int {
        return products.size
    }

}
