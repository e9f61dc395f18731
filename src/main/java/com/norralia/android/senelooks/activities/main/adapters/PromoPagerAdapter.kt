/*
 * Pages through promotions by creating a PromoFragment for each position and giving it the SGPromo
 * at that index. The page count follows sgPromoProducts.
 */
package com.norralia.android.senelooks.activities.main.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.norralia.android.senelooks.activities.main.fragments.PromoFragment
import com.norralia.android.senelooks.models.SGPromo

class PromoPagerAdapter(fm: FragmentManager, promoProducts: List<SGPromo>) : FragmentStatePagerAdapter(fm) {
    var sgPromoProducts: List<SGPromo> = promoProducts

    override fun getItem(i: Int): Fragment {
        val promoFragment = PromoFragment()
        promoFragment.promoProduct = sgPromoProducts[i]
        return promoFragment
    }

    /**
     * Every page gets an empty title, so no page has visible title text.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }

    override fun getCount(): Int {
        return sgPromoProducts.size
    }
}
