/*
 * Screen operations SGMagicMirrorPresenter calls; the presenter decides the state and this
 * interface renders it, taking badge counts as strings and applied products as freshly built
 * LookDetail lists.
 */
package com.norralia.android.senelooks.sgMagicMirror

import com.norralia.android.senelooks.models.LookDetail

interface SGMagicMirrorView
{
    fun showEmptyLooksMessage()
    fun showErrorMessage(error: String)
    fun showAppliedLooks(appliedLooks:ArrayList<LookDetail>)
    fun showImageTaken(appliedLooks:ArrayList<LookDetail>)
    fun enableMakeupButton()
    fun enableLooksButton()
    fun disableMakeupButton()
    fun disableLooksButton()
    fun showMakeupTab()
    fun showLooksTab()
    fun showSpinner()
    fun hideSpinner()
    fun showMagicImage()
    fun showMagicCamera()
    fun setBadgeValue(value:String)
    fun hideBadge()
}
