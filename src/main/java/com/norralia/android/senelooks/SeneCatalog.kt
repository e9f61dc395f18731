/*
 * Holds the app's catalog data and keys as mutable companion state shared across the process.
 * deviceInfo is set in SeneApp.onCreate and throws if it is read before then.
 */
package com.norralia.android.senelooks

import com.renvivel.mcsdk.LookInfo
import com.norralia.android.senelooks.models.DeviceInfo
import com.norralia.android.senelooks.models.SGItemContainer
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.jsonObjects.Product

class SeneCatalog {
    companion object {
        lateinit var deviceInfo: DeviceInfo

        var lookList: List<LookInfo> = mutableListOf()
        var makeupCategories: List<SGMakeupCategory> = mutableListOf()
        var products = HashMap<String, Product>()

        val productCategories = mutableListOf<String>()
        // Art per category, emptied with productCategories when the language changes.
        val productCategoriesImages = mutableListOf<Int>()
        val skuItemMap = mutableMapOf<String, SGItemContainer>()

        /**
         * While passKey is empty, AppLifecycleObserver sends no device info.
         */
        var passKey = ""
        var mobilePassKey = ""
    }
}
