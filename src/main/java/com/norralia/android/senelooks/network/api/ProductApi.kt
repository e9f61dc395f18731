/*
 * Retrofit service for the shop catalog. One POST returns product categories and another returns
 * products, and each reply is decoded into a list. @JvmSuppressWildcards keeps the List return
 * types free of wildcards for Retrofit's reflection.
 */
package com.norralia.android.senelooks.network.api

import com.norralia.android.senelooks.models.jsonObjects.Product
import com.norralia.android.senelooks.models.jsonObjects.ProductCategory
import com.norralia.android.senelooks.network.responseBody.ProductBody
import com.norralia.android.senelooks.network.responseBody.ProductCategoryBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ProductApi {

	@POST("api/Products/GetSeneShopCategories")
	@JvmSuppressWildcards
	suspend fun getProductCategories(
		@Body body: ProductCategoryBody
	): List<ProductCategory>

	@POST("api/Products/GetSeneShopProducts")
	@JvmSuppressWildcards
	suspend fun getProducts(
		@Body body: ProductBody
	): List<Product>

}
