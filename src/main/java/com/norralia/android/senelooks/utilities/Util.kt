/*
 * Holds process-wide app state (selected distributor, token, captured image, language and location
 * address) in a companion object, and derives display, locale, country and currency values from
 * it. Most helpers check isCurrentAddressInit first and return an empty string or false when no
 * address has been set, so location must be resolved before they yield anything useful.
 * Language-dependent output reads currentLanguage, which starts from the device locale. It also
 * formats UTC timestamps for device info and measures the time between two of them.
 */
package com.norralia.android.senelooks.utilities

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.location.Address
import android.location.LocationManager
import com.norralia.android.senelooks.BuildConfig
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.localization.LocalizeES
import com.norralia.android.senelooks.localization.LocalizeFR
import com.norralia.android.senelooks.localization.LocalizeHK
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import java.math.BigDecimal
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.TimeZone

class Util {
    companion object {

        var currentDistributor: Distributor? = null
        var token = ""
        var imagesTaken: Bitmap? = null
        var loadingMagicMirrorActivity = false

        /**
         * Read by localizeString, the currency locale and the catalog language helper; assigning
         * it switches their output.
         */
        var currentLanguage: String = Locale.getDefault().language

        private const val DEVICE_INFO_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss"

        fun isDebug(): Boolean {
            // Debug is decided by the build type name alone.
            return BuildConfig.BUILD_TYPE == "omega" || BuildConfig.BUILD_TYPE == "r2d2"
        }

        fun getAppVersion(context: Context): String {
            var version = context.getString(R.string.version)
            // The version label is a string resource followed by a fixed version, plus the build
            // type for the debug types listed in isDebug.
            version += " 2.2.0 (59)"
            if (isDebug())
                version += " - " + BuildConfig.BUILD_TYPE

            return version
        }

        /**
         * Looks up the English text as a key in the table for the current language. An unsupported
         * language or a missing key returns the input unchanged, so English is the fallback.
         */
        fun localizeString(word: String): String {
            var englishWord = word
            when (currentLanguage) {
                "es" -> if (LocalizeES.translate[englishWord] != null) {
                    englishWord = LocalizeES.translate[englishWord]!!
                }
                "fr" -> if (LocalizeFR.translate[englishWord] != null) {
                    englishWord = LocalizeFR.translate[englishWord]!!
                }
                "zh" -> if (LocalizeHK.translate[englishWord] != null) {
                    englishWord = LocalizeHK.translate[englishWord]!!
                }
            }
            return englishWord
        }

        fun formatBigDecimal(value: BigDecimal) : BigDecimal {
            // Rounds to two decimals with half-up, e.g. 2.345 becomes 2.35 and 2.344 becomes 2.34.
            return value.setScale(2, BigDecimal.ROUND_HALF_UP)
        }

        fun getScreenWidth(): Int {
            return getScreenSize()[0]
        }

        private fun getScreenSize(): Array<Int> {
            // Uses the system display metrics, so the values are in pixels.
            return arrayOf(Resources.getSystem().displayMetrics.widthPixels,
                    Resources.getSystem().displayMetrics.heightPixels)
        }

        fun isTablet(context: Context): Boolean {
            // The infix and binds tighter than >=, so the size bits are masked first; large and
            // xlarge layouts both count as tablets.
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        fun getLocaleCodeForMakeupSdk(): String {
            var locale = ""
            if (Util.isCurrentAddressInit()) {
                // Puerto Rico shares the US locale; any other country, or no address, yields an
                // empty string.
                when (Util.currentAddress.countryCode) {
                    "AU" -> locale = "en_AU"
                    "CA" -> locale = "en_CA"
                    "NZ" -> locale = "en_NZ"
                    "HK" -> locale = "en_HK"
                    "MX" -> locale = "es_MX"
                    "PR", "US" -> locale = "en_US"
                }
            }
            return locale
        }

        fun getCountryCodeForMakeupSdk(): String {
            // Example value -- ISO 3166-1 alpha-2 country code, capitalized - "US"
            var country = ""
            if (Util.isCurrentAddressInit()) {
                when (Util.currentAddress.countryCode) {
                    "AU" -> country = "AU"
                    "CA" -> country = "CA"
                    "NZ" -> country = "NZ"
                    "HK" -> country = "HK"
                    "MX" -> country = "MX"
                    "PR", "US" -> country = "US"
                }
            }
            return country
        }

        fun getLanguageCodeForProductCatalog(): String {
            // Example value -- ISO 639-1 language code, lowercase - "en"
            var language = ""
            // Still returns empty when no address is set, even though only the language is
            // matched.
            if (Util.isCurrentAddressInit()) {
                when (Util.currentLanguage) {
                    "en" -> language = "en"
                    "es" -> language = "es"
                    "fr" -> language = "fr"
                    "zh" -> language = "zh"
                }
            }
            return language
        }

        fun getCountryCodeForProductCatalog(): String {
            // Example value -- ISO 3166-1 alpha-2 country code, capitalized - "US"
            var country = ""
            if (Util.isCurrentAddressInit()) {
                // Unlike getCountryCodeForMakeupSdk, PR has no case here, so Puerto Rico yields an
                // empty string.
                when (Util.currentAddress.countryCode) {
                    "AU" -> country = "AU"
                    "CA" -> country = "CA"
                    "NZ" -> country = "NZ"
                    "HK" -> country = "HK"
                    "MX" -> country = "MX"
                    "US" -> country = "US"
                }
            }
            return country
        }

        /**
         * Must be assigned before isMexico or the currency helpers run, because reading an
         * unassigned lateinit property throws.
         */
        lateinit var currentAddress: Address

        fun isCurrentAddressInit(): Boolean {
            return ::currentAddress.isInitialized
        }

        fun getDisplayCountry(): String {
            return if (Util.isCurrentAddressInit())
                // With Chinese selected, the country name comes from the localization table
                // instead of the address.
                if (Util.currentLanguage == "zh")
                    Util.localizeString("Hong Kong")
                else
                    currentAddress.countryName
            else
                ""
        }

        fun getLookMessageCountry(): String {
            return if (Util.isCurrentAddressInit()) {
                // Hong Kong gets a fixed string with no leading space. Other countries get the
                // address name prefixed by a space so it can be appended to a message.
                when (currentAddress.countryCode) {
                    "HK" -> "\u9999\u6e2f"
                    else -> " " + currentAddress.countryName
                }
            } else {
                ""
            }
        }

        fun isMexico(): Boolean {
            return currentAddress.countryCode == "MX"
        }

        fun isNewZealand(): Boolean {
            return if (Util.isCurrentAddressInit())
                currentAddress.countryCode == "NZ"
            else
                false
        }

        fun isHongKong(): Boolean {
            return if (Util.isCurrentAddressInit())
                currentAddress.countryCode == "HK"
            else
                false
        }

        fun getLocationProvider(context: Context): String {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Prefers the network provider, falls back to GPS, and returns an empty string when
            // both are disabled.
            var provider = LocationManager.NETWORK_PROVIDER
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = ""
                }
            }
            return provider
        }

        fun getCurrencyCode(): String {
            // For language en and country CA, the locale maps to code CAD.
            return Currency.getInstance(Util.getCurrencyLocale()).currencyCode
        }

        fun getCurrencySymbol(): String {
            return Currency.getInstance(getCurrencyLocale()).getSymbol(getCurrencyLocale())
        }

        private fun getCurrencyLocale(): Locale {
            return Locale(currentLanguage, currentAddress.countryCode)
        }

        fun getCurrentTimeAsDeviceInfoDateString(): String {
            // The timestamp is taken in UTC, so values are comparable across device time zones.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            return android.text.format.DateFormat.format(DEVICE_INFO_DATE_FORMAT, calendar).toString()
        }

        fun getTimeElapsed(currentTimeString: String, previousTimeString: String): String {
            val sdf = SimpleDateFormat(DEVICE_INFO_DATE_FORMAT)
            val currentTime = sdf.parse(currentTimeString)
            val previousTime = sdf.parse(previousTimeString)
            return convertMilliToTimeString(currentTime.time - previousTime.time)
        }

        private fun convertMilliToTimeString(milli: Long): String {
            val seconds = milli / 1000 % 60
            val minutes = milli / (1000 * 60) % 60
            // Hours wrap at 24, e.g. 3,725,000 ms gives 01:02:05.
            val hours = milli / (1000 * 60 * 60) % 24
            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }

        /**
         * Network failures map to localized resource messages. Other exceptions use the localized
         * message, or toString when that is null.
         */
        fun parseErrorMessage(context: Context, exception: Exception): String =
            when(exception) {
                is UnknownHostException -> context.getString(R.string.unknown_host_exception)
                is SocketTimeoutException -> context.getString(R.string.socket_timeout_exception)
                else -> exception.localizedMessage ?: exception.toString()
            }
    }
}
