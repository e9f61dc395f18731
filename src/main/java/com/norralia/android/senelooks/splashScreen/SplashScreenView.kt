/*
 * Callbacks a splash screen implements to hear of initialization results, updates and browser
 * launch.
 */
package com.norralia.android.senelooks.splashScreen

interface SplashScreenView {
    fun onInitialized()
    fun onInitializationError(errorMessage: String)
    /**
     * Overload taking the exception itself rather than a message string.
     */
    fun onInitializationError(exception: Exception)
    fun updateAvailable()
    fun updateRequired()
    fun launchTheBrowser()
}
