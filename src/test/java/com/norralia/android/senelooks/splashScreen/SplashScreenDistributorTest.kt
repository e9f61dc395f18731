/*
 * Saves distributor id 56789 in shared preferences and then runs the splash with version 2.1.24 as
 * latest and 2.0.0 as minimum until MainActivity starts. The current distributor must carry that
 * id, the backend's name and city, and a website photo URL on the test server. The catalogue must
 * still be loaded afterwards.
 */
package com.norralia.android.senelooks.splashScreen

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.mainActivity.MainActivity
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The splash chain with a distributor saved by an earlier run. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AucklandGeocoder::class])
class SplashScreenDistributorTest {

    @Test
    fun aSavedDistributorIdBecomesTheCurrentDistributorBeforeMainActivity() {
        SharedPreferencesUtil.setDistId(RuntimeEnvironment.getApplication(), 56789)

        // The pair is latest to minimum version, written for the backend by SplashHost.create.
        val started = SplashHost.untilMainActivity(SplashHost.create("2.1.24" to "2.0.0"))

        // MainActivity must be the last screen started, after any screen the chain starts before
        // it.
        assertEquals(MainActivity::class.java.name, started.last().component!!.className)
        val distributor = Util.currentDistributor!!
        assertEquals(56789, distributor.distId)
        assertEquals("Aroha Williams, Auckland", "${distributor.firstName} ${distributor.lastName}, ${distributor.city}")
        // The photo URL is the failure message, so a mismatch shows it.
        assertTrue(distributor.websitePhoto, distributor.websitePhoto.startsWith(TestBackend.server.baseUrl()))
        // The catalogue is still loaded after the distributor.
        assertTrue(SeneCatalog.products.containsKey("lipstick-red-01"))
    }
}
