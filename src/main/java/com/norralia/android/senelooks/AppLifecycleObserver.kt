/*
 * Reports to the analytics service whether the app process came to the foreground or went to the
 * background. Both process lifecycle handlers funnel into one sender, which reads the shared
 * SeneCatalog state.
 */
package com.norralia.android.senelooks

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norralia.android.senelooks.network.AnalyticsClient
import com.norralia.android.senelooks.network.responseBody.DeviceInfoBody
import com.norralia.android.senelooks.utilities.AnalyticsUtil
import com.norralia.android.senelooks.utilities.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppLifecycleObserver: LifecycleObserver {
    private val TAG = AppLifecycleObserver::class.java.simpleName

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        sendDeviceInfo(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        sendDeviceInfo(false)
    }

    private fun sendDeviceInfo(isForeground: Boolean) {
        val deviceInfo = SeneCatalog.deviceInfo
        // Until a user is attached and a pass key exists, these events are dropped rather than
        // queued.
        if (deviceInfo.userInfo == null || SeneCatalog.passKey.isEmpty()) {
            return
        }

        AnalyticsUtil.updateDeviceInfo(isForeground)
        // GlobalScope keeps the request alive past any screen; when Util.isDebug() is true nothing
        // is sent, and failures are only logged.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if (!Util.isDebug()) {
                    AnalyticsClient.analyticsApi.sendDeviceInfo(DeviceInfoBody(SeneCatalog.passKey, deviceInfo))
                }
            } catch (e: Exception) {
                Log.e(TAG, "[sendDeviceInfo] onError error=${e.localizedMessage}")
            }
        }
    }
}
