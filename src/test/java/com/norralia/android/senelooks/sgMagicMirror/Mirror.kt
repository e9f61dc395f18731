package com.norralia.android.senelooks.sgMagicMirror

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Address
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.interactor.ProductCatalogInteractor
import com.norralia.android.senelooks.interactor.TokenFetchInteractor
import com.norralia.android.senelooks.utilities.Util
import com.renvivel.mcsdk.ErrorCode
import com.renvivel.mcsdk.MakeupLib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking

/** What the splash leaves behind before the mirror opens, done the way it does it, and the mirror's own steps. */
object Mirror {

    /** A US address, the token and the backend's product catalogue, as SplashScreenPresenter loads them. */
    fun loadCatalogue() = runBlocking {
        TestBackend.server
        Util.currentLanguage = "en"
        Util.currentAddress = Address(Locale.US).apply { countryCode = "US"; countryName = "United States" }
        Util.token = TokenFetchInteractor.obtainToken()
        ProductCatalogInteractor(object : ProductCatalogInteractor.CatalogRetrievalCallback {
            override fun onError(error: String) {}
            override fun onComplete() {}
        }).loadProductCatalog()
    }

    /** MakeupLib.init and the settings SplashScreenActivity.initMakeupLib makes once it is initialized. */
    fun initSdk() {
        TestSdk.init()
        MakeupLib.setLocaleCode(Util.getLocaleCodeForMakeupSdk())
        MakeupLib.setCountryCode(Util.getCountryCodeForMakeupSdk())
        MakeupLib.setMappingMode(true)
        val done = AtomicReference<Any>()
        MakeupLib.updateMappingFromServer(object : MakeupLib.EnableMappingModeCallback {
            override fun onSuccess() = done.set("ok")
            override fun onFailure(error: ErrorCode?) = done.set(error ?: "failed without a code")
        })
        assertEquals("mapping", "ok", TestSdk.await(done))
    }

    /** The mirror as the home tab starts it, once its catalogue is loaded (the spinner is gone). */
    fun open(cameraMode: Boolean, category: String? = null): ActivityController<SGMagicMirrorActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), SGMagicMirrorActivity::class.java)
            .putExtra("is_camera_mode", cameraMode)
        category?.let { intent.putExtra("selected_category", it) }
        val controller = Robolectric.buildActivity(SGMagicMirrorActivity::class.java, intent).setup()
        TestSdk.idleUntil { controller.get().findViewById<View>(R.id.loading_spinner_container).visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** A made photo: a skin-tone face area on a grey ground. */
    fun photo(width: Int = 120, height: Int = 160): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(120, 120, 120))
            for (x in width / 4 until width * 3 / 4) for (y in height / 4 until height * 3 / 4) setPixel(x, y, Color.rgb(224, 172, 140))
        }

    /** Picks [bitmap] in the gallery: the activity result of the upload button's pick intent, with a content Uri serving it. */
    fun upload(activity: Activity, bitmap: Bitmap) {
        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnUploadPhoto).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertTrue(pick.intent.action == Intent.ACTION_PICK)
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://com.example.gallery/photos/${System.nanoTime()}")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The cells of [list], laid out wide enough for all of them to be bound. */
    fun cells(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 10_000, 400)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
