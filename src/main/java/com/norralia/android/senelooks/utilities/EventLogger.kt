/*
 * Builds Firebase Analytics SELECT_CONTENT events for user selections. A product event carries
 * both the item number as ITEM_ID and the SKU long name as ITEM_NAME. A look event carries only
 * the look's name, so the two kinds are told apart by whether ITEM_ID is present.
 */
package com.norralia.android.senelooks.utilities

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvivel.mcsdk.LookInfo
import com.norralia.android.senelooks.models.SGItemContainer

class EventLogger {

    companion object {

        fun sendProductEvent(sgItemContainer: SGItemContainer, firebaseAnalytics: FirebaseAnalytics) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, sgItemContainer.product.itemNumber)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, sgItemContainer.skuItemInfo.longName)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }

        fun sendLookEvent(lookInfo: LookInfo, firebaseAnalytics: FirebaseAnalytics) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lookInfo.name)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
    }
}
