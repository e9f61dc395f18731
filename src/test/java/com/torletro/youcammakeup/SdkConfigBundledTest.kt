/*
 * With no file in external storage, loading reads the bundled asset and fills both the values and
 * the server domains from it.
 */
package com.torletro.youcammakeup

import com.pf.common.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** SdkConfigLoader reads once per JVM: one scenario per class. */
@RunWith(RobolectricTestRunner::class)
class SdkConfigBundledTest {

    @Test
    fun withoutAnExternalConfigTheBundledAssetIsRead() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)

        // load must report true with only the asset available to read.
        assertTrue(AppConfig.Values.load())

        // src/main/assets/makeupcamsdk/config.json
        assertEquals("senelooks-mcsdk-prod-7f3a9c21", AppConfig.Values.apiKey)
        // INIT_DOMAINS holds exactly the one domain of the bundled file.
        assertEquals(listOf("https://sdk-content.makeup-store.example"), AppConfig.Server.INIT_DOMAINS.toList())
    }
}
