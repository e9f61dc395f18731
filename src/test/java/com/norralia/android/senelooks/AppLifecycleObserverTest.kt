package com.norralia.android.senelooks

import android.app.Activity
import android.content.ContentProvider
import android.os.Looper
import com.norralia.android.senelooks.models.UserInfo
import com.norralia.android.senelooks.network.AnalyticsClient
import com.norralia.android.senelooks.network.responseBody.PassKeyBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.runBlocking

/** SeneApp's lifecycle observer reports the device when the app comes to the foreground and goes to the background. */
@RunWith(RobolectricTestRunner::class)
class AppLifecycleObserverTest {

    /** The app in the foreground (one screen started), then in the background (stopped, after the process owner's delay). */
    private fun foregroundThenBackground(between: () -> Unit = {}) {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        between()
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun sendsDeviceInfoOnStartAndStopOnlyOnceAPassKeyAndUserInfoAreSet() {
        TestBackend.server
        // The host starts the manifest's lifecycle-process provider before the app; SeneApp has added the observer.
        val app = RuntimeEnvironment.getApplication()
        val provider = app.packageManager.resolveContentProvider("${app.packageName}.lifecycle-process", 0)!!
        Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java), provider.authority)
        val device = SeneCatalog.deviceInfo
        assertEquals(BuildConfig.VERSION_NAME, device.appVersion)
        val userInfo = UserInfo("", "NZ", "en", "-36.8485", "174.7633")

        // Each phase reports under its own device id, so the server's list tells which phases sent.
        SeneCatalog.deviceInfo = device.copy(deviceId = "user-info-without-pass-key", userInfo = userInfo)
        foregroundThenBackground()

        SeneCatalog.passKey = runBlocking { AnalyticsClient.analyticsApi.getPassKey(PassKeyBody("SeneMobileAnalytics")).passKey }
        SeneCatalog.deviceInfo = device.copy(deviceId = "pass-key-without-user-info", userInfo = null)
        foregroundThenBackground()

        SeneCatalog.deviceInfo = device.copy(deviceId = "foreground", userInfo = userInfo)
        foregroundThenBackground {
            TestSdk.idleUntil { TestBackend.server.deviceIds().isNotEmpty() }
            SeneCatalog.deviceInfo = SeneCatalog.deviceInfo.copy(deviceId = "background")
        }
        TestSdk.idleUntil { TestBackend.server.deviceIds().size >= 2 }
        assertEquals(listOf("foreground", "background"), TestBackend.server.deviceIds())
    }
}
