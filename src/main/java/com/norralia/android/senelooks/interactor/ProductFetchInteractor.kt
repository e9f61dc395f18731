/*
 * Builds the product catalog by first asking the product API for categories in the catalog's
 * language and country, then fetching each category's products on the IO dispatcher. The products
 * are merged into one map keyed by item number. The names of categories that returned products are
 * appended to SeneCatalog.productCategories along the way.
 */
package com.norralia.android.senelooks.interactor

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.network.SeneClient
import com.norralia.android.senelooks.network.responseBody.ProductBody
import com.norralia.android.senelooks.network.responseBody.ProductCategoryBody
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductFetchInteractor {

    companion object {

        private val productApi = SeneClient.productApi

        suspend fun getProducts(): HashMap<String, Product> {
            val categories = withContext(Dispatchers.IO) {
                productApi.getProductCategories(ProductCategoryBody(Util.getLanguageCodeForProductCatalog(), Util.getCountryCodeForProductCatalog(),"SampleApp"))
            }
            val products = HashMap<String, Product>()
            // Categories are fetched one at a time, and any request that throws ends getProducts,
            // so products already gathered are not returned.
            for (productCategory in categories) {
                val productsByCategory = withContext(Dispatchers.IO) {
                    productApi.getProducts(ProductBody(productCategory.categoryId,0,Util.getLanguageCodeForProductCatalog(), Util.getCountryCodeForProductCatalog() ))
                }
                // Only categories that actually contain products are registered in the catalog
                if (productsByCategory.isNotEmpty()) {
                    SeneCatalog.productCategories.add(productCategory.categoryName)
                    val eachProductHashMap = HashMap<String, Product>()
                    productsByCategory.forEach { product ->
                        eachProductHashMap[ product.itemNumber] = product
                    }
                    // If one item number appears in several categories, the entry from the later
                    // category overwrites the earlier one.
                    products.putAll(eachProductHashMap)
                }
            }
            return products

        }



    }


}
