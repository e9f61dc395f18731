/*
 * Applies the saved language to the app's resources, records it in Util.currentLanguage, then
 * hands off to the splash screen.
 */
package com.norralia.android.senelooks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norralia.android.senelooks.splashScreen.SplashScreenActivity
import com.norralia.android.senelooks.utilities.SharedPreferencesUtil
import com.norralia.android.senelooks.utilities.Util
import java.util.Locale

class StartupActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val currentLang = SharedPreferencesUtil.getCurrentLang(this)
        // The saved value is used directly as the language code for the Locale.
        val locale = Locale(currentLang)
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        Util.currentLanguage = currentLang
        startActivity(Intent(this, SplashScreenActivity::class.java))
        // finish() removes this activity, so pressing back from the splash screen does not return
        // to it.
        finish()
    }
}
