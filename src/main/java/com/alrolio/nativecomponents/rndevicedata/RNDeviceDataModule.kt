/*
 * Gathers device, app and locale facts as constants of the React Native module RNDeviceData.
 * getConstants fills a flat map from Build, the package manager, secure settings and the current
 * configuration. Private helpers work out tablet status, country, locale tag, metric use and
 * number separators. The country result feeds both deviceCountry and usesMetricSystem, and the
 * locale always comes from the first entry of the configuration's locale list.
 */
package com.alrolio.nativecomponents.rndevicedata

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.util.DisplayMetrics

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap

import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@Suppress("DEPRECATION")
public class RNDeviceDataModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String {
        return "RNDeviceData"
    }

    /**
     * Each key becomes a constant readable from JavaScript; the safe-area insets are fixed at 0
     * and numberFormatSettings is a nested map.
     */
    override fun getConstants(): MutableMap<String, Any> {
        val constants = mutableMapOf<String, Any>()
        constants["systemVersion"] = Build.VERSION.RELEASE
        constants["isEmulator"] = EmulatorDetector.isEmulator()
        constants["appVersion"] = "${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
        // Joins versionName and versionCode with a dot, so name 2.3 with code 41 gives 2.3.41.
        constants["readableAppsVersion"] = "${context.packageManager.getPackageInfo(context.packageName, 0).versionName}.${context.packageManager.getPackageInfo(context.packageName, 0).versionCode}"
        constants["deviceLocale"] = findDeviceLocale()
        constants["model"] = Build.MODEL
        constants["bundleId"] = context.packageName
        constants["isTablet"] = isTablet()
        constants["brand"] = Build.BRAND
        constants["uniqueId"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        constants["systemManufacturer"] = Build.MANUFACTURER
        constants["deviceCountry"] = deviceCountry()
        constants["timezone"] = TimeZone.getDefault().id
        constants["safeAreaTopInset"] = 0
        constants["safeAreaBottomInset"] = 0
        constants["uses24HourClock"] = DateFormat.is24HourFormat(context)
        constants["usesMetricSystem"] = isUsingMetricSystem()
        constants["numberFormatSettings"] = getNumberFormatSettings()
        // Uses Calendar's weekday numbering, where 1 is Sunday and 2 is Monday.
        constants["firstWeekDay"] = Calendar.getInstance().firstDayOfWeek
        return constants
    }

    /**
     * Counts as metric unless the country code is LR, MM or US; an empty code from deviceCountry
     * therefore counts as metric.
     */
    private fun isUsingMetricSystem(): Boolean {
        val country = deviceCountry()
        val nonMetricCountries = arrayOf("LR", "MM", "US")
        return !nonMetricCountries.contains(country)
    }

    // A tablet has a large or xlarge screen and one of the listed densities
    private fun isTablet(): Boolean {
        val screenSize: Int = (context.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK)
        val isScreenSizeTablet = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        val densityTabletConstant = 160 // This is DisplayMetrics.DENSITY_MEDIUM
        val densityHighTabletConstant = 240 // DisplayMetrics.DENSITY_HIGH
        val deviceDensity = context.resources.displayMetrics.densityDpi

        // Both size and density must match. A large screen at 320 dpi (DENSITY_XHIGH) counts as a
        // tablet; a large screen at 480 dpi or a normal screen at any density does not.
        return (isScreenSizeTablet &&
                (deviceDensity == DisplayMetrics.DENSITY_MEDIUM ||
                        deviceDensity == densityHighTabletConstant ||
                        deviceDensity == densityTabletConstant ||
                        deviceDensity == DisplayMetrics.DENSITY_TV ||
                        deviceDensity == DisplayMetrics.DENSITY_XHIGH)
                )
    }

    /**
     * On devices with telephony, uses the ISO code of the current cell network, upper-cased so us
     * becomes US; otherwise it returns the locale's country, which can be empty.
     */
    private fun deviceCountry(): String {
        val packageManager: PackageManager = context.packageManager
        val hasTelephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

        if (hasTelephony) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = telephonyManager.networkCountryIso.uppercase(Locale.US)
            return simCountry
        }

        // Device is WiFi only, get country from locale
        val locale = context.resources.configuration.locales.get(0)
        return locale.country
    }

    private fun findDeviceLocale(): String {
        return getLocale().toLanguageTag()
    }

    private fun getLocale(): Locale {
        return context.resources.configuration.locales.get(0)
    }

    /**
     * Returns the locale's decimal and grouping separators as one-character strings, such as a
     * comma and a period for German.
     */
    private fun getNumberFormatSettings(): WritableMap {
        val result = Arguments.createMap()
        val locale = getLocale()
        val symbols = DecimalFormatSymbols(locale)
        result.putString("decimalSeparator", symbols.decimalSeparator.toString())
        result.putString("groupingSeparator", symbols.groupingSeparator.toString())
        return result
    }
}
