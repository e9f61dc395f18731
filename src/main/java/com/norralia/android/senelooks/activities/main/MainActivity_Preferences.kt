/*
 * Shows the preferences page: builds a PreferencesFragment wired to this activity, shows the
 * status bar, hides the action bar, and replaces the shared container without a back stack entry.
 * The tab listener calls it when the Preferences tab is selected.
 */
package com.norralia.android.senelooks.activities.main

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.activities.main.fragments.PreferencesFragment

fun MainActivity.preferencesTabSelected() {
    val preferencesFragment = Fragment.instantiate(this, PreferencesFragment::class.java.name) as PreferencesFragment
    preferencesFragment.setMainActivity(this)

    hideStatusBar(false)
    hideActionBar((true))

    runOnUiThread {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.activity_main_fragmentHome, preferencesFragment)
        fragmentTransaction.commit()
    }
}
