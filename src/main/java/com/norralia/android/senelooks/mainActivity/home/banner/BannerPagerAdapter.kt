/*
 * Gives the banner pager one BannerFragment per image id, taking the ids from
 * Util.getBannerImageResourceIds once at construction and handing each page its image and index. A
 * state pager adapter may destroy and restore pages, which is why the fragment keeps both values
 * in its arguments.
 */
package com.norralia.android.senelooks.mainActivity.home.banner

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getBannerImageResourceIds

class BannerPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private val bannerImageResourceIds: List<Int>

    init {
        bannerImageResourceIds = Util.getBannerImageResourceIds()
    }

    override fun getItem(position: Int): Fragment {
        val fragment = BannerFragment()
        fragment.bannerImageResourceId = bannerImageResourceIds[position]
        fragment.position = position

        return fragment
    }

    override fun getCount(): Int = bannerImageResourceIds.count()

    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
