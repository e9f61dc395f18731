/*
 * Builds the app's makeup catalog in the shared SeneCatalog object in two stages.
 * loadProductCatalog stores the product map from ProductFetchInteractor. loadSkuData then fetches
 * SKU data and matches each SKU item to a product by guid. It groups the matches into titled
 * categories, loads looks, and publishes everything. The SKU stage reads SeneCatalog.products, so
 * it must run after the product stage: any SKU item whose guid has no product entry is silently
 * dropped. Matched items are collected in a private map and copied to SeneCatalog.skuItemMap only
 * when the look data arrives, just before the second onComplete.
 */
package com.norralia.android.senelooks.interactor

import com.renvivel.mcsdk.MakeupEffect
import com.renvivel.mcsdk.SkuInfo
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.SGItemContainer
import com.norralia.android.senelooks.models.SGMakeupCategory
import com.norralia.android.senelooks.models.SGMakeupSubCategory

/**
 * Each instance keeps its own skuItemMap, which is never cleared, so calling loadSkuData again on
 * the same instance adds to or overwrites the entries from the earlier run instead of starting
 * fresh. The same callback receives onComplete once per finished stage, so a caller running both
 * stages sees it twice.
 */
class ProductCatalogInteractor(private val callback: CatalogRetrievalCallback) {

    /**
     * Keyed by product.itemNumber, not by SKU guid. If two SKU items resolve to products with the
     * same item number, the one processed last replaces the earlier entry. Both items still stay
     * in their category lists.
     */
    private val skuItemMap: HashMap<String, SGItemContainer> = HashMap()

    /**
     * The product map is assigned to SeneCatalog.products before onComplete fires, so a listener
     * can rely on it being set. If getProducts throws, the exception leaves this suspend function
     * and onComplete is never called.
     */
    suspend fun loadProductCatalog() {
        val productMap = ProductFetchInteractor.getProducts()
        SeneCatalog.products = productMap
        callback.onComplete()
    }

    /**
     * The callbacks are nested, which fixes the order of work: SKU data arrives, categories are
     * built and SeneCatalog.makeupCategories is set, and only then are looks requested. So
     * makeupCategories is already replaced while lookList and skuItemMap still hold their old
     * values, until the inner block runs. The callback is also handed to getSkuData, whose use of
     * it is not shown here.
     */
    fun loadSkuData() {
        MakeupSkuInteractor.getSkuData(callback) { skus ->
            createMakeupCategories(skus)
            MakeupLookInteractor.getLookData { looks ->
                SeneCatalog.lookList = looks
                // putAll merges into the shared map instead of replacing it, so entries from an
                // earlier build that this run did not produce stay in SeneCatalog.skuItemMap.
                SeneCatalog.skuItemMap.putAll(skuItemMap)
                // Fires only after looks, SKU items and categories have all been published, so
                // this is the point at which the whole catalog is ready.
                callback.onComplete()
            }
        }
    }

    /**
     * Turns the SKU data, grouped by makeup effect, into item containers. Each one pairs a SkuInfo
     * item with its product, a display label and an icon. Matches are sorted into per-label lists
     * and registered in skuItemMap. Non-empty lists are then wrapped into categories. The order of
     * categories comes from the fixed sequence of blocks at the end, not from the input. Within a
     * list, items keep the order of the SkuInfo entries and their items. HashMap iteration over
     * effects decides only how items from different effects sharing one list interleave.
     */
    private fun createMakeupCategories(skuData: HashMap<MakeupEffect, List<SkuInfo>>) {
        val lipsenseCollection = arrayListOf<SGItemContainer>()
        val lipGlossCollection = arrayListOf<SGItemContainer>()
        val phGlossyCollection = arrayListOf<SGItemContainer>()
        val lipBalmCollection = arrayListOf<SGItemContainer>()
        val linerCollection = arrayListOf<SGItemContainer>()
        val powderCollection = arrayListOf<SGItemContainer>()
        val antiAgingCollection = arrayListOf<SGItemContainer>()
        val blushCollection = arrayListOf<SGItemContainer>()
        val eyeShadowCollection = arrayListOf<SGItemContainer>()
        val eyeLinerCollection = arrayListOf<SGItemContainer>()
        val eyeBrowCollection = arrayListOf<SGItemContainer>()
        val eyeLashesCollection = arrayListOf<SGItemContainer>()

        // Effects without a branch below fall into the empty else, so their SKUs never reach the
        // catalog or skuItemMap.
        for (skuEntry in skuData) {
            when (skuEntry.key) {
                MakeupEffect.LIPSTICK -> {
                    for (skuInfoData in skuEntry.value) {
                        // Lipstick SKUs are split by exact, case-sensitive SkuInfo name. "LipSense
                        // Gloss" goes to Lip Gloss, "pH Glossy" to pH Glossy and "Lip Balm" to Lip
                        // Balm. Any other name, such as "LipSense Gloss " with a trailing space,
                        // lands in the LipSense list. All four keep MakeupEffect.LIPSTICK as their
                        // effect.
                        when (skuInfoData.name) {
                            "LipSense Gloss" -> {
                                for (skuItemInfo in skuInfoData.items) {
                                    // The guid from the SKU item is the join key to the product
                                    // map. A missing product means the item is skipped entirely,
                                    // with no container, no map entry and no error.
                                    val product = SeneCatalog.products[skuItemInfo.guid]
                                    if (product != null) {
                                        val catItem = SGItemContainer(
                                            MakeupEffect.LIPSTICK,
                                            skuItemInfo,
                                            product,
                                            "Lip Gloss",
                                            R.drawable.makeup_cat_lips_gloss
                                        )
                                        // Registration and list insertion happen together, so
                                        // every container in a category list is also reachable
                                        // through skuItemMap by item number, unless a later
                                        // duplicate item number replaced it.
                                        skuItemMap[product.itemNumber] = catItem
                                        lipGlossCollection.add(catItem)
                                    }
                                }
                            }
                            "pH Glossy" -> {
                                // The "pH Glossy" label differs from its source name only in being
                                // its own list; it reuses the lip gloss icon, so Lip Gloss and pH
                                // Glossy show the same image.
                                val phGlossyItems = skuInfoData.items

                                for (skuItemInfo in phGlossyItems) {
                                    val product = SeneCatalog.products[skuItemInfo.guid]
                                    if (product != null) {
                                        val catItem = SGItemContainer(
                                            MakeupEffect.LIPSTICK,
                                            skuItemInfo,
                                            product,
                                            "pH Glossy",
                                            R.drawable.makeup_cat_lips_gloss
                                        )
                                        skuItemMap[product.itemNumber] = catItem
                                        phGlossyCollection.add(catItem)
                                    }
                                }
                            }
                            "Lip Balm" -> {

                                for (skuItemInfo in skuInfoData.items) {
                                    val product = SeneCatalog.products[skuItemInfo.guid]
                                    if (product != null) {
                                        val catItem = SGItemContainer(
                                            MakeupEffect.LIPSTICK,
                                            skuItemInfo,
                                            product,
                                            "Lip Balm",
                                            R.drawable.makeup_cat_lips_balm
                                        )
                                        skuItemMap[product.itemNumber] = catItem
                                        lipBalmCollection.add(catItem)
                                    }
                                }

                            }
                            else -> {
                                // This fallback catches every lipstick SkuInfo whose name matched
                                // none of the three cases above, so unnamed or newly added
                                // lipstick lines appear under LipSense.
                                for (skuItemInfo in skuInfoData.items) {
                                    val product = SeneCatalog.products[skuItemInfo.guid]
                                    if (product != null) {
                                        val catItem = SGItemContainer(
                                            MakeupEffect.LIPSTICK,
                                            skuItemInfo,
                                            product,
                                            "LipSense",
                                            R.drawable.makeup_cat_lips
                                        )
                                        skuItemMap[product.itemNumber] = catItem
                                        lipsenseCollection.add(catItem)
                                    }
                                }
                            }
                        }
                    }
                }
                // Liner SKUs are taken regardless of SkuInfo name, and all go into a single
                // LinerSense list.
                MakeupEffect.LIP_LINER -> {
                    for (skuInfoData in skuEntry.value) {
                        for (skuItemInfo in skuInfoData.items) {
                            val product = SeneCatalog.products[skuItemInfo.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.LIP_LINER,
                                    skuItemInfo,
                                    product,
                                    "LinerSense",
                                    R.drawable.makeup_cat_lips_liner
                                )
                                skuItemMap[product.itemNumber] = catItem
                                linerCollection.add(catItem)
                            }
                        }
                    }
                }
                MakeupEffect.BLUSH -> {
                    for (skuInfoData in skuEntry.value) {
                        // Unlike the other effects, blush has no fallback. Only SkuInfo entries
                        // named exactly "BlushSense" or "Translucid P&B" are used, and any other
                        // blush SkuInfo is dropped without a container.
                        if (skuInfoData.name == "BlushSense") {
                            for (blushItems in skuInfoData.items) {
                                val product = SeneCatalog.products[blushItems.guid]
                                if (product != null) {
                                    val catItem = SGItemContainer(
                                        MakeupEffect.BLUSH,
                                        blushItems,
                                        product,
                                        "BlushSense",
                                        R.drawable.makeup_cat_blush
                                    )
                                    skuItemMap[product.itemNumber] = catItem
                                    blushCollection.add(catItem)
                                }
                            }
                        } else if (skuInfoData.name == "Translucid P&B") {
                            for (powderItems in skuInfoData.items) {
                                val product = SeneCatalog.products[powderItems.guid]
                                if (product != null) {
                                    // Powder items keep MakeupEffect.BLUSH as their effect even
                                    // though they are listed under the separate Powder label and
                                    // icon.
                                    val catItem = SGItemContainer(
                                        MakeupEffect.BLUSH,
                                        powderItems,
                                        product,
                                        "Powder",
                                        R.drawable.makeup_cat_powder
                                    )
                                    skuItemMap[product.itemNumber] = catItem
                                    powderCollection.add(catItem)
                                }
                            }
                        }
                    }
                }
                // Eye shadow, eyeliner, eyebrow and eyelash SKUs are each taken regardless of
                // SkuInfo name, every matched item going into one list per effect.
                MakeupEffect.EYE_SHADOW -> {

                    for (skuInfoData in skuEntry.value) {
                        for (eyeShadowItems in skuInfoData.items) {
                            val product = SeneCatalog.products[eyeShadowItems.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.EYE_SHADOW,
                                    eyeShadowItems,
                                    product,
                                    "ShadowSense",
                                    R.drawable.makeup_cat_eye_shadow
                                )
                                skuItemMap[product.itemNumber] = catItem
                                eyeShadowCollection.add(catItem)
                            }
                        }
                    }
                }
                MakeupEffect.EYELINER -> {

                    for (skuInfoData in skuEntry.value) {
                        for (eyeLinerItems in skuInfoData.items) {
                            val product = SeneCatalog.products[eyeLinerItems.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.EYELINER,
                                    eyeLinerItems,
                                    product,
                                    "EyeSense",
                                    R.drawable.makeup_cat_eye_liner
                                )
                                skuItemMap[product.itemNumber] = catItem
                                eyeLinerCollection.add(catItem)
                            }
                        }
                    }
                }
                MakeupEffect.EYEBROW -> {

                    for (skuInfoData in skuEntry.value) {
                        for (eyeBrowItem in skuInfoData.items) {
                            val product = SeneCatalog.products[eyeBrowItem.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.EYEBROW,
                                    eyeBrowItem,
                                    product,
                                    "BrowSense",
                                    R.drawable.makeup_cat_brow
                                )
                                skuItemMap[product.itemNumber] = catItem
                                eyeBrowCollection.add(catItem)
                            }
                        }
                    }

                }
                MakeupEffect.EYELASHES -> {

                    for (skuInfoData in skuEntry.value) {
                        for (eyeLashItem in skuInfoData.items) {
                            val product = SeneCatalog.products[eyeLashItem.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.EYELASHES,
                                    eyeLashItem,
                                    product,
                                    "LashSense",
                                    R.drawable.makeup_cat_lashes
                                )
                                skuItemMap[product.itemNumber] = catItem
                                eyeLashesCollection.add(catItem)
                            }
                        }
                    }

                }
                // Mascara items are added to the same list as eyelash items under the LashSense
                // label. Each container still records MakeupEffect.MASCARA, so consumers can tell
                // the two apart. With HashMap iteration, whether lashes or mascara come first in
                // that list is not fixed.
                MakeupEffect.MASCARA -> {

                    for (skuInfoData in skuEntry.value) {

                        for (maskaraItem in skuInfoData.items) {
                            val product = SeneCatalog.products[maskaraItem.guid]
                            if (product != null) {
                                val catItem = SGItemContainer(
                                    MakeupEffect.MASCARA,
                                    maskaraItem,
                                    product,
                                    "LashSense",
                                    R.drawable.makeup_cat_lashes
                                )
                                skuItemMap[product.itemNumber] = catItem
                                eyeLashesCollection.add(catItem)
                            }
                        }
                    }

                }
                else -> {

                }
            }

        }

        // Each category built below holds exactly one subcategory with the same title and icon as
        // the category. A list with no matched items yields no category at all. For example, if
        // only eyebrow and liner SKUs matched, the result is [BrowSense, LinerSense] in that
        // order.
        val categories = mutableListOf<SGMakeupCategory>()

        // The blocks below run in a fixed sequence that sets the on-screen category order:
        // LipSense, Lip Balm, Lip Gloss, pH Glossy, BlushSense, Powder, ShadowSense, EyeSense,
        // LashSense, BrowSense, then LinerSense. LinerSense comes last even though liner SKUs are
        // read second.
        if (lipsenseCollection.isNotEmpty()) {
            val lipSub = SGMakeupSubCategory(
                "LipSense",
                R.drawable.makeup_cat_lips,
                lipsenseCollection
            )
            categories.add(
                SGMakeupCategory(
                    "LipSense",
                    R.drawable.makeup_cat_lips,
                    arrayListOf(lipSub)
                )
            )
        }

        if (lipBalmCollection.isNotEmpty()) {
            val lipSub = SGMakeupSubCategory(
                "Lip Balm",
                R.drawable.makeup_cat_lips_balm,
                lipBalmCollection
            )
            categories.add(
                SGMakeupCategory(
                    "Lip Balm",
                    R.drawable.makeup_cat_lips_balm,
                    arrayListOf(lipSub)
                )
            )
        }

        if (lipGlossCollection.isNotEmpty()) {
            val lipSub = SGMakeupSubCategory(
                "Lip Gloss",
                R.drawable.makeup_cat_lips_gloss,
                lipGlossCollection
            )
            categories.add(
                SGMakeupCategory(
                    "Lip Gloss",
                    R.drawable.makeup_cat_lips_gloss,
                    arrayListOf(lipSub)
                )
            )
        }

        if (phGlossyCollection.isNotEmpty()) {
            val lipSub = SGMakeupSubCategory(
                "pH Glossy",
                R.drawable.makeup_cat_lips_gloss,
                phGlossyCollection
            )
            categories.add(
                SGMakeupCategory(
                    "pH Glossy",
                    R.drawable.makeup_cat_lips_gloss,
                    arrayListOf(lipSub)
                )
            )
        }

        if (blushCollection.isNotEmpty()) {
            val blushSub = SGMakeupSubCategory(
                "BlushSense",
                R.drawable.makeup_cat_blush,
                blushCollection
            )
            categories.add(
                SGMakeupCategory(
                    "BlushSense",
                    R.drawable.makeup_cat_blush,
                    arrayListOf(blushSub)
                )
            )
        }

        if (powderCollection.isNotEmpty()) {
            val powderSub = SGMakeupSubCategory(
                "Powder",
                R.drawable.makeup_cat_powder,
                powderCollection
            )
            categories.add(
                SGMakeupCategory(
                    "Powder",
                    R.drawable.makeup_cat_powder,
                    arrayListOf(powderSub)
                )
            )
        }

        if (eyeShadowCollection.isNotEmpty()) {

            val eyeSub = SGMakeupSubCategory(
                "ShadowSense",
                R.drawable.makeup_cat_eye_shadow,
                eyeShadowCollection
            )
            categories.add(
                SGMakeupCategory(
                    "ShadowSense",
                    R.drawable.makeup_cat_eye_shadow,
                    arrayListOf(eyeSub)
                )
            )
        }

        if (eyeLinerCollection.isNotEmpty()) {

            val eyeSub = SGMakeupSubCategory(
                "EyeSense",
                R.drawable.makeup_cat_eye_liner,
                eyeLinerCollection
            )
            categories.add(
                SGMakeupCategory(
                    "EyeSense",
                    R.drawable.makeup_cat_eye_liner,
                    arrayListOf(eyeSub)
                )
            )
        }

        // This single LashSense category holds both eyelash and mascara items, because both
        // branches above fill eyeLashesCollection.
        if (eyeLashesCollection.isNotEmpty()) {

            val eyeSub = SGMakeupSubCategory(
                "LashSense",
                R.drawable.makeup_cat_lashes,
                eyeLashesCollection
            )
            categories.add(
                SGMakeupCategory(
                    "LashSense",
                    R.drawable.makeup_cat_lashes,
                    arrayListOf(eyeSub)
                )
            )
        }

        if (eyeBrowCollection.isNotEmpty()) {

            val eyeSub = SGMakeupSubCategory(
                "BrowSense",
                R.drawable.makeup_cat_brow,
                eyeBrowCollection
            )
            categories.add(
                SGMakeupCategory(
                    "BrowSense",
                    R.drawable.makeup_cat_brow,
                    arrayListOf(eyeSub)
                )
            )
        }

        if (linerCollection.isNotEmpty()) {

            val eyeSub = SGMakeupSubCategory(
                "LinerSense",
                R.drawable.makeup_cat_lips_liner,
                linerCollection
            )
            categories.add(
                SGMakeupCategory(
                    "LinerSense",
                    R.drawable.makeup_cat_lips_liner,
                    arrayListOf(eyeSub)
                )
            )
        }

        if (antiAgingCollection.isNotEmpty()) {

            val antiAgeSub = SGMakeupSubCategory(
                "Anti-Aging",
                R.drawable.makeup_cat_antiaging,
                antiAgingCollection
            )
            categories.add(
                SGMakeupCategory(
                    "Anti-Aging",
                    R.drawable.makeup_cat_antiaging,
                    arrayListOf(antiAgeSub)
                )
            )
        }

        // The whole list is replaced rather than merged. If the SKU data yields no matches, the
        // catalog ends up with an empty category list.
        SeneCatalog.makeupCategories = categories
    }

    /**
     * Receives the outcome of both loading stages. onComplete is called here after the product map
     * is stored and again after SKUs and looks are published.
     */
    interface CatalogRetrievalCallback {
        /**
         * Never called from this class. It is only reachable through the callback passed to
         * MakeupSkuInteractor.getSkuData.
         */
        fun onError(error: String)
        fun onComplete()
    }
}
