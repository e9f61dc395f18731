/*
 * Covers MainActivity's home tab after the catalogue is loaded the way the splash loads it. It
 * checks one tab per category that has products in the located country, promo banners chosen by
 * language and country, and the photo, live and tab buttons that start SGMagicMirrorActivity.
 * Those buttons ask for the camera first when it is not granted. Each test signs in and resets
 * shared state in @Before, then sets the country with MainScreen.locate. start() then loads the
 * catalogue through ProductCatalogInteractor before it launches the activity. Once the mirror has
 * been started, further taps start nothing until the activity is paused and resumed.
 */
package com.norralia.android.senelooks.mainActivity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.interactor.ProductCatalogInteractor
import com.norralia.android.senelooks.mainActivity.home.HomeFragment
import com.norralia.android.senelooks.mainActivity.home.banner.BannerFragment
import com.norralia.android.senelooks.sgMagicMirror.SGMagicMirrorActivity
import com.norralia.android.senelooks.utilities.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.file.Files
import kotlinx.coroutines.runBlocking

/** The home tab of MainActivity as SplashScreenActivity.onInitialized starts it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityHomeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Util and SeneCatalog are static and outlive each test. Each test therefore starts with
        // an empty category list, English as the language, and the mirror-loading flag set to
        // false.
        MainScreen.signIn()
        SeneCatalog.productCategories.clear()
        Util.currentLanguage = "en"
        Util.loadingMagicMirrorActivity = false
    }

    /** The catalogue as SplashScreenPresenter loads it, then MainActivity as onInitialized starts it. */
    private fun start(): ActivityController<MainActivity> {
        // runBlocking waits for the whole catalogue load. Both callbacks are empty, so a load
        // error does not fail the test by itself.
        runBlocking {
            ProductCatalogInteractor(object : ProductCatalogInteractor.CatalogRetrievalCallback {
                override fun onError(error: String) {}
                override fun onComplete() {}
            }).loadProductCatalog()
        }
        // Each call builds a new activity, so a test can call start() again after it changes the
        // language or country.
        return MainScreen.start()
    }

    /**
     * Finds the home fragment by its container id. The cast throws if another fragment is there.
     */
    private val MainActivity.home get() = supportFragmentManager.findFragmentById(R.id.activity_main_fragmentHome) as HomeFragment

    /** The tab cells, laid out wide enough for every tab to be bound at once. */
    private fun tabCells(activity: MainActivity): List<View> =
        MainScreen.rows(activity.home.fragmentView.findViewById(R.id.fragment_home_rvProducts), 10_000, 400)

    /** The banner page at [position], scrolled to as the user swipes. */
    private fun banner(activity: MainActivity, position: Int): BannerFragment {
        // Setting currentItem selects that page. Idling the main looper lets the pager attach the
        // page's fragment before the lookup.
        activity.home.fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems).currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        // Other BannerFragment children may also exist, so the one at this position with a created
        // view is chosen. single throws if none or more than one match.
        return activity.home.childFragmentManager.fragments.filterIsInstance<BannerFragment>().single { it.position == position && it.view != null }
    }

    private fun bannerShows(activity: MainActivity, vararg art: Int) {
        // The page count must equal the number of expected images, so an extra or missing banner
        // fails before any image is compared.
        assertEquals(art.size, activity.home.fragmentView.findViewById<ViewPager>(R.id.fragment_home_viewPagerPromoItems).adapter!!.count)
        art.forEachIndexed { i, resId -> assertTrue("banner $i", shows(banner(activity, i).view as ImageView, resId)) }
    }

    private fun shows(image: ImageView, resId: Int) =
        (image.drawable as? BitmapDrawable)?.bitmap?.sameAs(BitmapFactory.decodeResource(app.resources, resId)) == true

    private fun mirror(activity: Activity): Intent {
        // nextStartedActivity removes the intent it returns, so each call checks the next launch
        // only once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SGMagicMirrorActivity::class.java.name, started.component!!.className)
        return started
    }

    /** Grants CAMERA the way the system answers the request the screen just made (Activity.dispatchActivityResult). */
    private fun grantRequested(activity: FragmentActivity) {
        val request = shadowOf(activity).lastRequestedPermission
        // The last request must be for CAMERA alone.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Only the system's permission prompt is up; the mirror waits for the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Delivers the result under the platform's requestPermissions tag, the way the system
        // does, so the screen's permission callback runs and, once the permission is granted,
        // starts the mirror the caller checks next.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun homeShowsOneTabPerLoadedCategoryWithNameAndArt() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        val activity = start().get()
        val tabs = activity.home.fragmentView.findViewById<RecyclerView>(R.id.fragment_home_rvProducts)
        // Waits until every tab cell has its image, because the art is set after the cells exist.
        TestSdk.idleUntil(20) { tabCells(activity).all { it.findViewById<ImageView>(R.id.cell_makeup_tab_product_image).drawable != null } }

        // Lip Balm has no US products, so it gets no tab.
        val expected = listOf(
            "LipSense\u00AE" to R.drawable.makeup_lip_sense, "LipGloss" to R.drawable.makeup_lip_gloss,
            "BlushSense\u00AE" to R.drawable.makeup_blush_sense, "Powder\u00AE" to R.drawable.makeup_powder,
            "ShadowSense\u00AE" to R.drawable.makeup_shadow_sense, "EyeSense\u00AE" to R.drawable.makeup_eye_sense,
            "LashSense\u00AE" to R.drawable.makeup_lash_sense, "BrowSense\u00AE" to R.drawable.makeup_brow_sense,
            "LinerSense\u00AE" to R.drawable.makeup_liner_sense)
        // The count is checked first, so a tab beyond the nine expected fails even when all the
        // listed ones match.
        assertEquals(expected.size, tabs.adapter!!.itemCount)
        val cells = tabCells(activity)
        // Tabs must come in exactly this order: cell i pairs with the i-th name and art.
        expected.forEachIndexed { i, (name, art) ->
            val cell = cells[i]
            assertEquals(name, cell.findViewById<TextView>(R.id.cell_makeup_tab_product_name).text.toString())
            assertTrue(name, shows(cell.findViewById(R.id.cell_makeup_tab_product_image), art))
        }
    }

    @Test
    fun anEmptyCatalogueGivesNoTabs() {
        // Rewrites the backend's categories data file so the catalogue load finds no categories.
        // The finally block restores it so later tests see the full list.
        val categories = TestBackend.dataDir.resolve("categories.json")
        val saved = Files.readString(categories)
        Files.writeString(categories, "[]")
        try {
            MainScreen.locate("US", "United States", 32.78, -96.80)
            val activity = start().get()
            // An empty category list gives an adapter with zero items and no error.
            assertEquals(0, activity.home.fragmentView.findViewById<RecyclerView>(R.id.fragment_home_rvProducts).adapter!!.itemCount)
        } finally {
            Files.writeString(categories, saved)
        }
    }

    @Test
    fun bannersFollowTheCurrentLanguageAndCountry() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        // US with English gives three English banners.
        bannerShows(start().get(), R.drawable.banner1_english, R.drawable.banner2_english, R.drawable.banner3_english)

        Util.currentLanguage = "es"
        // Only the language changes here: Spanish in the US swaps all three images and keeps the
        // count at three.
        bannerShows(start().get(), R.drawable.banner1_spanish, R.drawable.banner2_spanish, R.drawable.banner3_spanish)

        MainScreen.locate("HK", "Hong Kong", 22.28, 114.16)
        Util.currentLanguage = "zh"
        // Hong Kong with zh gives two banners, so the count check differs here as well.
        bannerShows(start().get(), R.drawable.banner1_hk_chinese, R.drawable.banner2_hk_chinese)
    }

    @Test
    fun tabPhotoAndLiveStartTheMirrorWhenTheCameraIsAllowed() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        // With CAMERA already granted, each tap starts the mirror directly, without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = start()
        val activity = controller.get()

        // The third tab is BlushSense. Its full name is sent as selected_category, with camera
        // mode on.
        tabCells(activity)[2].performClick()
        mirror(activity).let {
            assertTrue(it.getBooleanExtra("is_camera_mode", false))
            assertEquals("BlushSense\u00AE", it.getStringExtra("selected_category"))
        }
        // While the mirror is loading further taps start nothing; coming back to the screen re-arms them.
        activity.home.fragmentView.findViewById<View>(R.id.fragment_home_btnLiveMakeup).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // Pausing and resuming re-arms the buttons so the next tap can start the mirror again.
        controller.pause().resume()

        activity.home.fragmentView.findViewById<View>(R.id.fragment_home_btnPhotoMakeup).performClick()
        // The photo button turns camera mode off. The default of true makes a missing extra fail
        // this check.
        assertEquals(false, mirror(activity).getBooleanExtra("is_camera_mode", true))
        controller.pause().resume()

        activity.home.fragmentView.findViewById<View>(R.id.fragment_home_btnLiveMakeup).performClick()
        mirror(activity).let {
            assertEquals(true, it.getBooleanExtra("is_camera_mode", false))
            // The live button sends no category.
            assertNull(it.getStringExtra("selected_category"))
        }
    }

    @Test
    fun withoutTheCameraTabPhotoAndLiveAskFirstThenStartTheMirror() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        val controller = start()
        val activity = controller.get()

        // Without CAMERA, the first tab asks for it and starts the mirror only after
        // grantRequested delivers the answer.
        tabCells(activity)[0].performClick()
        grantRequested(activity)
        mirror(activity).let {
            assertTrue(it.getBooleanExtra("is_camera_mode", false))
            assertEquals("LipSense\u00AE", it.getStringExtra("selected_category"))
        }
        controller.pause().resume()

        // grantRequested left CAMERA granted, so it is denied again before each button to force a
        // new request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        activity.home.fragmentView.findViewById<View>(R.id.fragment_home_btnPhotoMakeup).performClick()
        grantRequested(activity)
        assertEquals(false, mirror(activity).getBooleanExtra("is_camera_mode", true))
        controller.pause().resume()

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        activity.home.fragmentView.findViewById<View>(R.id.fragment_home_btnLiveMakeup).performClick()
        grantRequested(activity)
        assertEquals(true, mirror(activity).getBooleanExtra("is_camera_mode", false))
    }

    @Test
    fun bannerTapsStartTheMirrorOrOpenTheBuiltLinks() {
        MainScreen.locate("US", "United States", 32.78, -96.80)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = start().get()

        banner(activity, 0).view!!.performClick()
        // The first banner starts the mirror with the plain category name, without the suffix the
        // tab names carry.
        assertEquals("LipSense", mirror(activity).getStringExtra("selected_category"))

        banner(activity, 1).view!!.performClick()
        // In the US the second banner opens a VIEW intent whose link is built from the language
        // and country, here en and us.
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://web.norralia.com/en_us/nds/find?l=en", it.dataString)
        }
        banner(activity, 2).view!!.performClick()
        // The third banner opens the shop link.
        assertEquals("https://shop.norralia.com/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun outsideTheUsAndCanadaTheSecondBannerOpensTheSponsorPage() {
        // Australia is outside the US and Canada, so the second banner opens the sponsor page. The
        // camera is left ungranted because only a link banner is tapped.
        MainScreen.locate("AU", "Australia", -33.87, 151.21)
        val activity = start().get()
        banner(activity, 1).view!!.performClick()
        assertEquals("https://www.norralia.com/distributorsignup/sponsor/en", shadowOf(activity).nextStartedActivity.dataString)
    }
}
