/*
 * Callbacks MainPresenter uses to read the saved id and end loading.
 */
package com.norralia.android.senelooks.activities.main

interface MainView
{
    fun finishLoading()
    fun getDistId() :  Int
    fun loadingFailed()
}
