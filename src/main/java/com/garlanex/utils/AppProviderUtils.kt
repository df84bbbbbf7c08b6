/*
 * Finds which apps from the configured id map have a shared-storage content provider installed,
 * detected by resolving the authority <package>.sharedstorage.provider.
 */
package com.garlanex.utils

import android.content.Context
import com.garlanex.config.AppIdMap

internal object AppProviderUtils {

    fun findSharedStorageApps(context: Context, appIds: AppIdMap): ArrayList<String> {
        val result = ArrayList<String>()
        val ownPackageName = context.packageName

        for (packageName in appIds.androidIds.keys) {
            // The own app is skipped, so the result holds only other apps' storage ids and is
            // empty when none are installed.
            if (packageName == ownPackageName) continue
            if (isProviderInstalled(context, packageName)) {
                result.add(appIds.getStorageId(packageName))
            }
        }
        return result
    }

    fun isProviderInstalled(context: Context, packageName: String): Boolean {
        if (packageName == context.packageName) return true
        return context.packageManager.resolveContentProvider(
            "$packageName.sharedstorage.provider",
            0
        ) != null
    }
}
