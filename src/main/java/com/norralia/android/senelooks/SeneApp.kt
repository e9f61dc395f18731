/*
 * Sets up process-wide state when the app starts: the shared instance and context, the device info
 * in SeneCatalog, the Stetho inspector and the process lifecycle observer. It also offers a way to
 * wipe the app's stored data.
 */
package com.norralia.android.senelooks

import android.app.Application
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.stetho.Stetho
import com.norralia.android.senelooks.models.DeviceInfo
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import java.io.File

class SeneApp: Application() {

    companion object {
        lateinit var instance: SeneApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        GlobalContext.context = this
        // This must run before the observer is added, since the observer reads
        // SeneCatalog.deviceInfo, a lateinit property that throws if it is read while unset.
        SeneCatalog.deviceInfo = createDeviceInfo()

        initStetho()

        // Initialize lifecycle observer for this app.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
    }

    private fun createDeviceInfo(): DeviceInfo {
        val uuid = SharedPreferencesUtil.getUUID(this)
        // Tablets get device type 4, everything else gets 3.
        val dType = if (Util.isTablet(this)) 4 else 3
        // The version string is read from the installed package.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        return DeviceInfo(uuid, dType, Build.VERSION.SDK_INT.toString(), versionName)
    }

    /**
     * Deletes everything the app keeps in its data folder (files, caches, databases, preferences)
     * except the native libraries.
     */
    fun clearApplicationData() {
        val appDir = File(applicationInfo.dataDir)
        // If the folder can't be listed, listFiles returns null and nothing is deleted.
        appDir.listFiles()?.filter { it.name != "lib" }?.forEach { it.deleteRecursively() }
    }

    private fun initStetho() {
        val initializerBuilder: Stetho.InitializerBuilder = Stetho.newInitializerBuilder(this)
        initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
        Stetho.initialize(initializerBuilder.build())
    }
}
