/*
 * Initializes Stetho once when the process starts, turning on its WebKit inspector with the
 * default inspector modules so the app can be inspected while debugging.
 */
package com.norralia.android.senelooks

import android.app.Application
import com.facebook.stetho.Stetho

class SeneLookApp : Application() {
    override fun onCreate() {
        super.onCreate()

        val inspectorInitializerBuilder =
            Stetho.newInitializerBuilder(this)
        inspectorInitializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
        val initializer = inspectorInitializerBuilder.build()
        Stetho.initialize(initializer)
    }
}
