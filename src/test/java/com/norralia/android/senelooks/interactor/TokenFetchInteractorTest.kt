package com.norralia.android.senelooks.interactor

import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.network.SeneClient
import com.norralia.android.senelooks.network.responseBody.ProductCategoryBody
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenFetchInteractorTest {

    @Test
    fun obtainsABearerTokenThatTheProductApiAccepts() = runBlocking {
        TestBackend.server
        val token = TokenFetchInteractor.obtainToken()
        assertTrue(token, token.matches(Regex("Bearer \\S+")))

        Util.token = token
        val categories = SeneClient.productApi.getProductCategories(ProductCategoryBody("en", "US", "SampleApp"))
        assertTrue(categories.any { it.categoryName == "LipSense" })
    }
}
