/*
 * Runs SDK init against the test content server with a config whose DOMAINS list puts an
 * unreachable local port first. The first test checks that init settles on the server that
 * answers, records it as the network domain and the init result, and stores the API key the server
 * returns with a future expiry. The second test makes the server refuse the key and expects the
 * init future to fail. It then restores the response and polls until a later fetchInitStatus
 * returns the working domain. setUp runs before each test, so every test starts from the rewritten
 * config with the earlier init task cancelled.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager

import android.os.Environment
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.norralia.android.senelooks.TestBackend
import com.pf.common.AppContext
import com.torletro.youcammakeup.AppConfig
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager
import com.torletro.youcammakeup.kernelctrl.settings.SdkSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Base64
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/** SDK init against the content server, with a dead domain listed before it in the config's DOMAINS. */
@RunWith(RobolectricTestRunner::class)
class SdkInitTest {

    /**
     * Binding port 0 takes a free port, and closing the socket at once leaves nothing listening
     * there, so connections to this domain are refused.
     */
    private val deadDomain = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.Options.DEFAULT)
        // The backend's SDK config is Base64-encoded JSON, so it is decoded, edited and encoded
        // again in the same form.
        val config = JsonParser.parseString(String(Base64.getDecoder().decode(TestBackend.content.sdkConfig()))).asJsonObject
        config.add("DOMAINS", JsonArray().apply { add(deadDomain); add(TestBackend.content.baseUrl()) })
        // The edited config is written under external storage before load, which must report
        // success.
        File(Environment.getExternalStorageDirectory(), "renvivel/mcsdk/config.json").apply {
            parentFile!!.mkdirs()
            writeText(Base64.getEncoder().encodeToString(config.toString().toByteArray()))
        }
        assertTrue(AppConfig.Values.load())
        // Cancels any init task already started, so the fetchInitStatus calls below run against
        // the config written here.
        NetworkTaskManager.getInitTask().cancel()
    }

    @Test
    fun initPicksTheAnsweringDomainAndStoresTheApiKey() {
        // The returned future yields the domain init chose, and it fails with ExecutionException
        // if init fails.
        val domain = NetworkTaskManager.getInstance().fetchInitStatus().get(60, TimeUnit.SECONDS)

        val server = TestBackend.content.baseUrl()
        assertEquals(server, domain)
        assertEquals(server, NetworkManager.getDomain())
        assertEquals(server, InitNetworkTask.getInitResult().first)
        assertEquals("sdk-test-key-0001", SdkSettings.getInstance().apiKey)
        assertTrue(SdkSettings.getInstance().apiKeyExpiredDate > System.currentTimeMillis())
    }

    @Test
    fun aRefusedInitFailsAndIsRetriedOnTheNextRequest() {
        val serverJson = TestBackend.catalogDir.resolve("server.json")
        val accepted = Files.readString(serverJson)
        // Swapping the key in server.json makes the server answer with a key the SDK does not
        // accept.
        Files.writeString(serverJson, accepted.replace("sdk-test-key-0001", "another-key"))
        try {
            NetworkTaskManager.getInstance().fetchInitStatus().get(60, TimeUnit.SECONDS)
            fail("init succeeded with a key the server refuses")
        } catch (expected: ExecutionException) {
        }

        Files.writeString(serverJson, accepted)
        // The failed future may still be handed back for a short while, so the call is repeated
        // every 50 ms for up to 10 seconds until one yields a domain.
        val deadline = System.currentTimeMillis() + 10_000
        var domain: String? = null
        while (domain == null && System.currentTimeMillis() < deadline) {
            domain = try {
                NetworkTaskManager.getInstance().fetchInitStatus().get(60, TimeUnit.SECONDS)
            } catch (stillTheFailedOne: ExecutionException) {
                Thread.sleep(50)
                null
            }
        }
        assertEquals(TestBackend.content.baseUrl(), domain)
    }
}
