/*
 * Stores a light or dark interface style override in private SharedPreferences and maps it to an
 * AppCompat default night mode. loadAndApplyStyleOverride must run first because it opens the
 * preferences and reapplies the saved value. Until then sharedPrefs is null, so overrideStyle only
 * applies the mode and getOverrideStyle returns default.
 */
package com.alrolio.nativecomponents.interfacestyle

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate

internal object InterfaceStyleManager {
    private const val INTERFACE_STYLE_OVERRIDE_PREF_KEY = "interfaceStyleOverride"
    private const val DEFAULT_INTERFACE_STYLE = "default"

    private var sharedPrefs: SharedPreferences? = null

    fun loadAndApplyStyleOverride(context: Context) {
        sharedPrefs = context.getSharedPreferences(
                "InterfaceStyleSharedPreferences", Context.MODE_PRIVATE)
        applyStyleOverride(sharedPrefs?.getString(INTERFACE_STYLE_OVERRIDE_PREF_KEY, null))
    }

    fun overrideStyle(style: String) {
        // commit writes the change synchronously before the mode is applied; any other value
        // removes the key, so getOverrideStyle later reports default.
        when (style) {
            "light", "dark" -> sharedPrefs?.edit()?.putString(INTERFACE_STYLE_OVERRIDE_PREF_KEY, style)?.commit()
            else -> sharedPrefs?.edit()?.remove(INTERFACE_STYLE_OVERRIDE_PREF_KEY)?.commit()
        }

        applyStyleOverride(style)
    }

    fun getOverrideStyle(): String {
        return sharedPrefs?.getString(INTERFACE_STYLE_OVERRIDE_PREF_KEY, DEFAULT_INTERFACE_STYLE) ?: DEFAULT_INTERFACE_STYLE
    }

    private fun applyStyleOverride(style: String?) {
        val androidStyle = when (style) {
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        AppCompatDelegate.setDefaultNightMode(androidStyle)
    }
}
