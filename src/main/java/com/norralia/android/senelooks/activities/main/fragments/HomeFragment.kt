/*
 * Builds the home screen: it inflates fragment_home, fills a horizontal promo pager (with a page
 * indicator) and a vertical featured-product pager, sizes both pagers from Util's screen size and
 * promo ratio, and sends SeneLook button taps to the main activity. onCreateView stores the
 * inflated view in fragmentView before setupFragment runs, because every setup step finds its
 * widgets through that field. mainActivity is not set here and must be assigned before the button
 * is tapped.
 */
package com.norralia.android.senelooks.activities.main.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.activities.main.MainActivity
import com.norralia.android.senelooks.activities.main.adapters.FeaturedProductPagerAdapter
import com.norralia.android.senelooks.activities.main.adapters.PromoPagerAdapter
import com.norralia.android.senelooks.models.SGProduct
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getFeaturedProductsTEST
import com.norralia.android.senelooks.utilities.getPromoItemTEST
import com.norralia.android.senelooks.view.VerticalViewPager

class HomeFragment : Fragment() {

    // VARS

    lateinit var fragmentView: View
    /**
     * Must be assigned by the owner before the SeneLook button is tapped, since reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: MainActivity
    var featuredProducts: List<SGProduct> = ArrayList()


    // PUBLIC METHODS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater.inflate(R.layout.fragment_home, container, false)

        setupFragment()

        return fragmentView
    }

    // PRIVATE METHODS

    private fun setupFragment() {
        setupPromoItems()
        setupFeaturedProducts()

        // The listener reads mainActivity only when clicked, so it does not need to be set while
        // the view is being built.
        fragmentView.findViewById<ImageButton>(R.id.fragment_home_btnSeneLook).setOnClickListener{
            mainActivity.proceedToSGMagicMirror()
        }
    }

    private fun setupPromoItems() {
        // The height is the first Util.screenSize entry, truncated to Int, times the ratio; for
        // example, 1080 and 0.5 give a 540 px pager.
        val viewPagerHeight = Util.screenSize[0].toInt() * Util.promoWidthHeightRatio
        val promoItems = getPromoItemTEST(Util)

        // Setup Pager and Adapter
        fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems).adapter =
                PromoPagerAdapter(childFragmentManager, promoItems)

        // Set pageIndicator.
        fragmentView.findViewById<TabLayout>(R.id.fragment_home_pageIndicatorPromoItems).setupWithViewPager(
                fragmentView.findViewById(R.id.fragment_home_viewPagerPromoItems), true)

        // Set ViewPager height from the screen width and the promo width/height ratio.
        (fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems)
                .layoutParams.height = (viewPagerHeight.toInt()))
    }

    private fun setupFeaturedProducts() {
        // Uses the same height formula as the promo pager, so both pagers come out equally tall.
        val viewPagerHeight = Util.screenSize[0].toInt() * Util.promoWidthHeightRatio
        val featuredProducts = getFeaturedProductsTEST(Util)

        // Setup Pager and Adapter
        fragmentView.findViewById<VerticalViewPager>(R.id.fragment_home_viewPagerFeaturedProducts).adapter =
                FeaturedProductPagerAdapter(childFragmentManager, featuredProducts)

        // Set ViewPager height from the screen width and the promo width/height ratio.
        (fragmentView.findViewById<VerticalViewPager>(R.id.fragment_home_viewPagerFeaturedProducts)
                .layoutParams.height = (viewPagerHeight.toInt()))
    }
}
