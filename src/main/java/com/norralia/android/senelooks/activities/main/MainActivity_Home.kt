/*
 * Shows the home page: builds a HomeFragment, gives it this activity and the featured product list
 * from Util.getFeaturedProductsTEST, hides both status bar and action bar, and replaces the shared
 * container without a back stack entry. onCreate calls it at startup, and the tab listener calls
 * it when the Home tab is selected.
 */
package com.norralia.android.senelooks.activities.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.activities.main.fragments.HomeFragment
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.getFeaturedProductsTEST

fun MainActivity.homeTabSelected() {
    val homeFragment = Fragment.instantiate(this, HomeFragment::class.java.name) as HomeFragment
    homeFragment.setMainActivity(this)
    homeFragment.setFeaturedProducts(Util.getFeaturedProductsTEST())

    hideStatusBar(true)
    hideActionBar((true))

    runOnUiThread {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.activity_main_fragmentHome, homeFragment)
        fragmentTransaction.commit()
    }
}
