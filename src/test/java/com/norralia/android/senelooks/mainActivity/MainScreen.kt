package com.norralia.android.senelooks.mainActivity

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestBackend
import com.norralia.android.senelooks.interactor.TokenFetchInteractor
import com.norralia.android.senelooks.network.MobileClient
import com.norralia.android.senelooks.network.responseBody.PassKeyBody
import com.norralia.android.senelooks.utilities.Util
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** What the splash chain leaves behind before it starts MainActivity, done the way it does it. */
object MainScreen {

    /** Token and mobile pass key from the backend replacement, as SplashScreenPresenter.finishSetup sets them. */
    fun signIn() = runBlocking {
        TestBackend.server
        Util.token = TokenFetchInteractor.obtainToken()
        SeneCatalog.mobilePassKey = MobileClient.mobileApi.getPassKey(PassKeyBody("SeneMobile")).passKey
    }

    /** The address of a location fix, through the Geocoder as SplashScreenActivity.onLocationChanged does. */
    fun locate(countryCode: String, countryName: String, latitude: Double, longitude: Double) {
        val context: Context = RuntimeEnvironment.getApplication()
        val geocoder = Geocoder(context, Locale.getDefault())
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.US).apply {
            this.countryCode = countryCode
            this.countryName = countryName
            this.latitude = latitude
            this.longitude = longitude
        }))
        geocoder.getFromLocation(latitude, longitude, 1)
            ?.firstOrNull()?.let { Util.currentAddress = it }
    }

    /** MainActivity as SplashScreenActivity.onInitialized (or ProductItemDetailsActivity, with show_distributor) starts it. */
    fun start(showDistributor: Boolean = false): ActivityController<MainActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (showDistributor) intent.putExtra("show_distributor", true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The page shown in the main screen's fragment container. */
    val MainActivity.page: Fragment? get() = supportFragmentManager.findFragmentById(R.id.activity_main_fragmentHome)

    /** Taps the view [id] (a tab bar item or a button of the page) and lets the page switch happen. */
    fun MainActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        supportFragmentManager.executePendingTransactions()
    }

    /** The rows of [list], laid out large enough for every row to be bound at once. */
    fun rows(list: RecyclerView, width: Int = 1000, height: Int = 4000): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, height)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
