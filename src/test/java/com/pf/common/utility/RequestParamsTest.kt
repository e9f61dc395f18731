/*
 * Builds RequestParams on a base URL and checks both encodings of its parameters. The checks cover
 * the form-encoded POST body with its content type, and the GET URL whose decoded query must give
 * back the original values in order. A null value is left out, and a base URL that already has a
 * query keeps it.
 */
package com.pf.common.utility

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestParamsTest {

    @Test
    fun parametersAreEncodedIntoTheUrlAndThePostBody() {
        // The cast on null selects the String overload of add; a Float value is added too, so a
        // non-string parameter is covered.
        val params = RequestParams("http://127.0.0.1:8080/service/sdk/init")
            .add("apiKey", "k&y=1 +2")
            .add("locale", "\u4e2d\u6587_TW")
            .add("skipped", null as String?)
            .add("version", 4.0f)

        // postUrl is the base URL alone, since the parameters travel in the body.
        assertEquals("http://127.0.0.1:8080/service/sdk/init", params.postUrl)
        assertEquals("application/x-www-form-urlencoded", params.contentType)
        // In the body "&" becomes %26, "=" %3D, a space "+", "+" %2B, and each Chinese character
        // its UTF-8 bytes in percent form. The null parameter is absent and the order of adding is
        // kept.
        assertEquals("apiKey=k%26y%3D1+%2B2&locale=%E4%B8%AD%E6%96%87_TW&version=4.0", params.postData)

        // The URL is decoded with Uri instead of compared as a string, so any valid query encoding
        // passes.
        val url = Uri.parse(params.url)
        assertEquals("/service/sdk/init", url.path)
        // Query names come back in the order they were added, and "skipped" is absent.
        assertEquals(listOf("apiKey", "locale", "version"), url.queryParameterNames.toList())
        assertEquals("k&y=1 +2", url.getQueryParameter("apiKey"))
        assertEquals("\u4e2d\u6587_TW", url.getQueryParameter("locale"))
        assertEquals("4.0", url.getQueryParameter("version"))
    }

    @Test
    fun aBaseUrlWithAQueryGetsTheParametersAppended() {
        val params = RequestParams("http://127.0.0.1/list?type=lipstick").add("country", "TW")
        // The new parameter is joined with "&" after the existing query.
        assertEquals("http://127.0.0.1/list?type=lipstick&country=TW", params.url)
        // Without parameters the URL is unchanged, with no trailing separator.
        assertEquals("http://127.0.0.1/list?type=lipstick", RequestParams("http://127.0.0.1/list?type=lipstick").url)
    }
}
