/*
 * Runs the token and product interactors against TestBackend's server. The first test checks that
 * obtainToken returns "Bearer" followed by a non-blank token, and that the product API accepts it
 * from Util.token. The second sets a Canadian address and expects ProductFetchInteractor to return
 * ten products.
 */
package com.norralia.android.senelooks.interactor

import android.location.Address
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.network.SeneClient
import com.norralia.android.senelooks.network.responseBody.ProductCategoryBody
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TokenFetchInteractorTest {

    @Test
    fun obtainsABearerTokenThatTheProductApiAccepts() = runBlocking {
        // Evaluated only for its side effect; the value is not used.
        TestBackend.server
        val token = TokenFetchInteractor.obtainToken()
        assertTrue(token, token.matches(Regex("Bearer \\S+")))

        Util.token = token
        val categories = SeneClient.productApi.getProductCategories(ProductCategoryBody("en", "US", "SampleApp"))
        assertTrue(categories.any { it.categoryName == "LipSense" })
    }

    @Test
    fun aCanadianAddressLoadsTheProductsSoldInCanada() = runBlocking {
        TestBackend.server
        Util.token = TokenFetchInteractor.obtainToken()
        Util.currentAddress = Address(Locale.CANADA).apply { countryCode = "CA" }

        val products = ProductFetchInteractor.getProducts()

        assertEquals(10, products.size)
    }
}
