/*
 * Runs app start-up for the splash screen. Construction fetches an analytics pass key and checks
 * the API version on the IO dispatcher, then either stops at an update prompt or calls
 * finishSetup. finishSetup records user and device info, gets a token and a mobile pass key, then
 * loads the catalog, first fetching a distributor when one is given. Results reach the view
 * through SplashScreenView calls, and the catalog interactor reports back through onComplete and
 * onError. Values stored in SeneCatalog and Util by earlier steps are read by later ones.
 */
package com.norralia.android.senelooks.splashScreen

import android.util.Log

import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.interactor.DistributorFetchInteractor
import com.norralia.android.senelooks.interactor.ProductCatalogInteractor
import com.norralia.android.senelooks.interactor.TokenFetchInteractor
import com.norralia.android.senelooks.network.AnalyticsClient
import com.norralia.android.senelooks.network.MobileClient
import com.norralia.android.senelooks.network.responseBody.CheckApiVersionBody
import com.norralia.android.senelooks.network.responseBody.DeviceInfoBody
import com.norralia.android.senelooks.network.responseBody.PassKeyBody
import com.norralia.android.senelooks.utilities.AnalyticsUtil
import com.norralia.android.senelooks.utilities.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A positive distId makes setup fetch that distributor before the catalog. Zero or a negative
 * value, for example 0, loads the catalog directly.
 */
class SplashScreenPresenter(private val view: SplashScreenView,
                            private val distId: Int
                            ) : ProductCatalogInteractor.CatalogRetrievalCallback {

    //region CLASS VARIABLES
    private val TAG = SplashScreenPresenter::class.java.simpleName
    /**
     * The interactor gets this presenter as its callback, so catalog results come back through
     * onError and onComplete below.
     */
    private val interactor = ProductCatalogInteractor(this)
    //endregion

    //region INTERFACES

    override fun onError(error: String) {
        view.onInitializationError(error)
    }

    /**
     * This is the only place the presenter calls onInitialized.
     */
    override fun onComplete() {
        view.onInitialized()
    }

    //endregion

    init {
        // Start-up begins as soon as the presenter is built. GlobalScope ties the work to no
        // lifecycle, so it keeps running if the screen goes away.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val apiResponse = withContext(Dispatchers.IO) {
                    val passKey = AnalyticsClient.analyticsApi.getPassKey(
                        PassKeyBody("SeneMobileAnalytics")
                    )

                    // The pass key is stored before the version check so that finishSetup can send
                    // device info with it.
                    SeneCatalog.passKey = passKey.passKey

                    val body = CheckApiVersionBody(passKey.passKey, "2.1.24")
                    AnalyticsClient.analyticsApi.checkApiVersion(body)
                }

                // If debug, continue initialization
                if (Util.isDebug()) {
                    // In debug builds the update flags are ignored, even when an update is
                    // required.
                    finishSetup()
                    return@launch
                }

                // Require update
                if (apiResponse.updateRequired) {
                    // updateRequired is checked first, so when both flags are set only this prompt
                    // is shown. In either update case, setup does not continue here.
                    view.updateRequired()
                    return@launch
                }

                // Update available
                if (apiResponse.updateAvailable) {
                    view.updateAvailable()
                    return@launch
                }

                // Continue initialization
                finishSetup()

            }
            catch (ex : Exception) {
                // Any failure here, including a network error, is treated as if no update applied.
                Log.d(TAG, "[obtainToken] onError error=" + ex)

                // Continue initialization
                finishSetup()
            }
        }
    }

    fun finishSetup() {
        GlobalScope.launch(Dispatchers.Main) {

            try {

                // region USER_INFO_CALL
                withContext(Dispatchers.IO) {

                    AnalyticsUtil.createUserInfo()
                    AnalyticsUtil.updateDeviceInfo(true)

                    // Device info is uploaded only outside debug. Its failure is only logged, so
                    // the token step still runs.
                    if (!Util.isDebug()) {
                        try {
                            AnalyticsClient.analyticsApi.sendDeviceInfo(
                                DeviceInfoBody(SeneCatalog.passKey, SeneCatalog.deviceInfo)
                            )
                        } catch (ex: Exception) {
                            Log.d(TAG, "[loadProductCatalog] onError error=" + ex)
                        }
                    }
                }
                // endregion

                // region TOKEN_CALL
                var token = TokenFetchInteractor.obtainToken()
                Util.token = token

                val passKey = MobileClient.mobileApi.getPassKey(
                    PassKeyBody("SeneMobile")
                )

                SeneCatalog.mobilePassKey = passKey.passKey
                // endregion

                if (distId > 0) {
                    // Example: with distId 12 the distributor is fetched first, and with 0 the
                    // catalog loads at once.
                    retrieveMyDistributor(distId)
                } else {
                    interactor.loadProductCatalog()
                }

            }
            catch (ex : Exception) {
                Log.d(TAG, "[loadProductCatalog] onError error=" + ex)
                // This path hands the view the exception itself, while onError passes a String. A
                // catalog load is still tried afterwards, so the view may see this error and later
                // onComplete.
                view.onInitializationError(ex)

                // A load that fails as well (the server is down) must not crash past the shown error.
                try { interactor.loadProductCatalog() } catch (e: Exception) { Log.d(TAG, "[loadProductCatalog] onError error=" + e) }
            }
        }
    }

    private fun retrieveMyDistributor(distId: Int) {

        GlobalScope.launch(Dispatchers.Main) {

            try {
                val distributorResponse = DistributorFetchInteractor.getDistributorById(distId.toString())

                // The distributor is stored before the catalog load starts.
                Util.currentDistributor = distributorResponse.data

                try {
                    interactor.loadProductCatalog()
                } catch (ex: Exception) {
                    Log.d(TAG, "[loadProductCatalog] onError error=" + ex)

                    view.onInitializationError(ex)
                }
            } catch (ex: Exception) {
                Log.d(TAG, "[getDistributor] onError error=" + ex)

                // When the distributor lookup fails, the catalog load is still tried before the
                // error reaches the view.
                try { interactor.loadProductCatalog() } catch (e: Exception) { Log.d(TAG, "[loadProductCatalog] onError error=" + e) }

                view.onInitializationError(ex)
            }
        }
    }

}
