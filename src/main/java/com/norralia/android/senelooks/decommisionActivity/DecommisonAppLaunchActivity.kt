/*
 * Shows a full-screen splash layout and, after a one-second delay, opens a web page in an external
 * app. A button skips the wait. A main-looper Handler posts one shared Runnable. The button and
 * onDestroy both remove it, so the delayed launch does not follow a manual one or run after the
 * activity is destroyed.
 */
package com.norralia.android.senelooks.decommisionActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.norralia.android.senelooks.R

class DecommisonAppLaunchActivity : AppCompatActivity() {

    private val splashTimeOut: Long = 1000L

    private val handler = Handler(Looper.getMainLooper())

    private val launchRunnable = Runnable { launchTheBrowser() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_launch_screen)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()

        findViewById<AppCompatButton>(R.id.btnGoToWebsite).setOnClickListener {
            handler.removeCallbacks(launchRunnable)
            launchTheBrowser()
        }

        // Open the website automatically after the splash delay
        handler.postDelayed(launchRunnable, splashTimeOut)

    }

    override fun onDestroy() {
        handler.removeCallbacks(launchRunnable)
        super.onDestroy()
    }

    fun launchTheBrowser() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://www.makeup-store.example/shopapp")
        }
        // A null result means no installed app handles the view intent. In that case nothing
        // starts, so no ActivityNotFoundException is thrown.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
