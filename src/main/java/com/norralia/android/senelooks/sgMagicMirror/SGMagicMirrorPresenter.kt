/*
 * Drives the magic mirror screen. On construction it enables the makeup button, shows a spinner
 * and starts a catalog load, and the load's completion opens camera or image mode. It keeps a map
 * from category name to the applied LookDetail, which product selection, deselection and product
 * ids from a look all update, and the map's size is the badge number. Selecting in some categories
 * removes conflicting ones, so Powder and BlushSense, or the four lip categories, never coexist.
 * Switching tabs empties the map, and lists handed to the view are copies of its values.
 */
package com.norralia.android.senelooks.sgMagicMirror

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.interactor.ProductCatalogInteractor
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.models.SGItemContainer

class SGMagicMirrorPresenter(private val view: SGMagicMirrorView, private val isCameraMode: Boolean) : ProductCatalogInteractor.CatalogRetrievalCallback {

    /**
     * Keyed by category name, so at most one product per category is ever held.
     */
    private val appliedMakeupProducts: HashMap<String, LookDetail> = HashMap()

    init {
        view.enableMakeupButton()
        view.showSpinner()
        // The presenter passes itself as the callback, so onComplete or onError arrives after this
        // load; the view must already accept calls when the presenter is constructed.
        ProductCatalogInteractor(this).loadSkuData()
    }

    override fun onComplete() {
        view.hideSpinner()
        if (isCameraMode) view.showMagicCamera()   else   view.showMagicImage()
    }

    override fun onError(error: String) {
        view.showErrorMessage(error)
    }

    fun onMakeupButtonClicked() {
        view.enableMakeupButton()
        view.disableLooksButton()
        view.showMakeupTab()
        appliedMakeupProducts.clear()
    }

    fun onLooksButtonClicked() {
        // With no looks in SeneCatalog, the tab state and the applied products stay as they are.
        if (SeneCatalog.lookList.isEmpty()) {
            view.showEmptyLooksMessage()
            return
        }
        view.enableLooksButton()
        view.disableMakeupButton()
        view.showLooksTab()
        appliedMakeupProducts.clear()
    }

    fun productSelected(position: Int, categoryType: String, selectedProduct: SGItemContainer) {

        // Stored before the exclusions run, so it also replaces an earlier pick of the same
        // category; e.g. with Powder applied, picking BlushSense gives {Powder, BlushSense}, then
        // Powder is removed, leaving a count of 1.
        appliedMakeupProducts[categoryType] = LookDetail(selectedProduct, position)

        // Products that cannot be worn together replace each other
        when (categoryType) {
            "Powder" -> {
                appliedMakeupProducts.remove("BlushSense")
            }

            "BlushSense" -> {
                appliedMakeupProducts.remove("Powder")
            }

            "LipSense" -> {
                appliedMakeupProducts.remove("Lip Gloss")
                appliedMakeupProducts.remove("Lip Balm")
                appliedMakeupProducts.remove("pH Glossy")
            }

            "Lip Gloss" -> {
                appliedMakeupProducts.remove("LipSense")
                appliedMakeupProducts.remove("Lip Balm")
                appliedMakeupProducts.remove("pH Glossy")
            }

            "Lip Balm" -> {
                appliedMakeupProducts.remove("LipSense")
                appliedMakeupProducts.remove("Lip Gloss")
                appliedMakeupProducts.remove("pH Glossy")
            }

            "pH Glossy" -> {
                appliedMakeupProducts.remove("LipSense")
                appliedMakeupProducts.remove("Lip Gloss")
                appliedMakeupProducts.remove("Lip Balm")
            }

        }

        view.setBadgeValue(appliedMakeupProducts.size.toString())

    }

    fun productDeselected(categoryType: String) {
        // An unknown category returns here and leaves the badge untouched.
        if (!appliedMakeupProducts.containsKey(categoryType)) return

        appliedMakeupProducts.remove(categoryType)

        if (appliedMakeupProducts.size > 0) {
            view.setBadgeValue(appliedMakeupProducts.size.toString())
        } else
        {
            view.hideBadge()
        }
    }

    fun retrievedProductIds(productIds: List<String>) {
        // Ids missing from SeneCatalog.skuItemMap are dropped below, and the badge counts the
        // applied categories once the entries are stored.
        val lookDetails = getLookDetailsForProducts(productIds)
        lookDetails.forEach {
            // Each entry goes under its own categoryType with position -1, overwriting only that
            // category; no exclusion rules run here.
            appliedMakeupProducts[it.categoryType] = it
        }

        if (appliedMakeupProducts.size > 0) {
            view.setBadgeValue(appliedMakeupProducts.size.toString())
        } else view.hideBadge()
    }

    /**
     * -1 means nothing is applied for the category, and it is also returned for products stored
     * from a look, whose position is -1.
     */
    fun getPositionOfProduct(categoryType: String): Int =
            if (appliedMakeupProducts.containsKey(categoryType)) appliedMakeupProducts[categoryType]!!.position
            else -1

    fun clearAppliedEffects() {
        appliedMakeupProducts.clear()
        view.hideBadge()
    }

    fun showAppliedLooks() {
        view.showAppliedLooks(getLookDetailList())
    }

    fun showPictureTaken() {
        view.showImageTaken(getLookDetailList())
    }

    /**
     * The view gets a new list, not the map; its order follows HashMap iteration, not selection
     * order.
     */
    private fun getLookDetailList(): ArrayList<LookDetail> {
        val lookDetails = ArrayList<LookDetail>()
        appliedMakeupProducts.values.forEach {
            lookDetails.add(it)
        }
        return lookDetails
    }
   private fun getLookDetailsForProducts(productIds: List<String>): List<LookDetail> {
       val lookDetails = ArrayList<LookDetail>()
           productIds.forEach {
               val container:SGItemContainer? = SeneCatalog.skuItemMap[it]
               if (container == null) return@forEach

              // Position -1 matches what getPositionOfProduct reports when nothing is selected.
              lookDetails.add( LookDetail(container,-1))
           }
        return lookDetails
    }


}
