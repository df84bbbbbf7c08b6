/*
 * Holds the installed package's version name, filled by init and left "unknown" when the lookup
 * fails or returns null.
 */
package com.alrolio

import android.content.Context

object AppVersion {

    var versionName: String = "unknown"
        private set

    fun init(context: Context) {
        versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
                .versionName ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }
}
