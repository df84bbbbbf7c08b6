/*
 * Loads one JavaScript bundle per module into a React host. Bundles are grouped by module name,
 * the text before the first '@' in the filename, from three places: the assets/bundles folder
 * without polyfill names, files directly under filesDir/bundles, and files under its dev
 * subfolder. Only modules shipped in assets are loaded. A dev copy always wins; otherwise a
 * downloaded copy wins only when its version, the text between the first and second '@', compares
 * greater than the asset's. The chosen bundle goes to the host's non-public loadBundle method
 * through reflection, and failures are logged rather than thrown.
 */
package com.alrolio

import com.facebook.react.ReactHost
import com.facebook.react.bridge.JSBundleLoader
import com.facebook.react.bridge.ReactContext
import com.fullstory.FS
import com.alrolio.utilities.SemVerUtils

import io.sentry.android.core.SentryLogcatAdapter

import java.io.File
import java.lang.reflect.Method

object MultiBundleLoader {
    private val LOG_TAG = "MultiBundleLoader"

    /**
     * Extracts the core module name from a bundle filename.
     * Example: "catalog@1.260.0-7476.0@js.bundle" -> "catalog"
     * Example: "profile@5.194.0@js.bundle" -> "profile"
     */
    private fun extractCoreModuleName(bundleName: String): String {
        // split always yields at least one element, so the result is the text before the first
        // '@', or the whole name when it has none, e.g. "main.jsbundle" stays "main.jsbundle".
        val result = bundleName.split("@").firstOrNull() ?: bundleName
        FS.log_d(LOG_TAG, "Extracted core module name '$result' from bundle '$bundleName'")
        return result
    }

    /**
     * Extracts the full version string from a bundle filename.
     * Example: "catalog@1.260.0-7476.0@js.bundle" -> "1.260.0-7476.0"
     */
    private fun extractVersion(bundleName: String): String {
        val parts = bundleName.split("@")
        val version = if (parts.size >= 3) parts[1] else ""
        FS.log_d(LOG_TAG, "Extracted version '$version' from bundle '$bundleName' (components: $parts)")
        return version
    }

    /**
     * Gets the list of downloaded bundles from the app's bundles directory.
     */
    private fun getDownloadedBundles(downloadedBundlesPath: String): List<String> {
        FS.log_d(LOG_TAG, "Downloaded bundles directory path: $downloadedBundlesPath")
        val downloadedBundlesDir = File(downloadedBundlesPath)
        FS.log_d(LOG_TAG, "Downloaded bundles directory exists: ${downloadedBundlesDir.exists()}, isDirectory: ${downloadedBundlesDir.isDirectory}")

        // File.list returns null when the path is missing, not a directory or unreadable, which
        // becomes an empty list. Subdirectories such as dev are listed alongside the files.
        val downloadedBundles = downloadedBundlesDir.list()?.toList()
        FS.log_d(LOG_TAG, "Downloaded bundles count: ${downloadedBundles?.size ?: 0}")

        if (downloadedBundles != null) {
            FS.log_d(LOG_TAG, "Downloaded bundles: $downloadedBundles")
        } else {
            FS.log_d(LOG_TAG, "No downloaded bundles found or directory doesn't exist")
        }

        return downloadedBundles ?: emptyList()
    }

    /**
     * Gets the list of bundles from the assets/bundles directory.
     * Filters out polyfill bundles from the result.
     */
    private fun getModuleBundles(context: ReactContext): List<String>? {
        return try {
            val rawBundles = context.assets.list("bundles")
            // Drops any name that contains "polyfill" anywhere. Array.filterNot returns a List,
            // and the result stays null when assets.list returns null.
            val filteredBundles = rawBundles?.filterNot {
                it.contains("polyfill")
            }

            FS.log_d(LOG_TAG, "Raw asset bundles: ${filteredBundles?.toList()}")
            FS.log_d(LOG_TAG, "Filtered asset bundles (excluding polyfill): ${filteredBundles?.toList()}")
            filteredBundles
        } catch (e: Exception) {
            SentryLogcatAdapter.e(LOG_TAG, "Error listing asset bundles", e)
            null
        }
    }

    /**
     * Builds a map of bundles from the downloaded directory.
     * Maps core module name to full bundle filename.
     * Example: {"catalog" to "catalog@1.260.0-7476.0@js.bundle", "profile" to "profile@5.194.0@js.bundle"}
     */
    private fun buildDownloadedBundleMap(downloadedBundles: List<String>): Map<String, String> {
        FS.log_d(LOG_TAG, "Building downloaded bundle map...")
        val map = mutableMapOf<String, String>()
        downloadedBundles.forEach { bundle ->
            val coreModuleName = extractCoreModuleName(bundle)
            // When two files share a module name, the one listed later replaces the earlier one.
            // File.list gives no fixed order, so which copy remains is not fixed either.
            map[coreModuleName] = bundle
            FS.log_d(LOG_TAG, "Added downloaded bundle - core: '$coreModuleName', bundle: '$bundle'")
        }
        return map
    }

    /**
     * Builds a map of built-in bundles from the assets/bundles directory.
     * Maps core module name to full bundle filename.
     */
    private fun buildAssetBundleMap(context: ReactContext): Map<String, String> {
        FS.log_d(LOG_TAG, "Building asset bundle map...")
        val map = mutableMapOf<String, String>()
        val moduleBundles = getModuleBundles(context)

        FS.log_d(LOG_TAG, "Asset bundles count: ${moduleBundles?.size ?: 0}")
        FS.log_d(LOG_TAG, "Asset bundles: ${moduleBundles?.toList()}")

        moduleBundles?.forEach { bundle ->
            val coreModuleName = extractCoreModuleName(bundle)
            // Same rule as the downloaded map: a later asset with the same module name overwrites
            // an earlier one. mutableMapOf keeps insertion order, which later sets the loading
            // order.
            map[coreModuleName] = bundle
            FS.log_d(LOG_TAG, "Added asset bundle - core: '$coreModuleName', bundle: '$bundle'")
        }

        return map
    }

    /**
     * Builds a map of dev bundles from the dev directory.
     * Dev bundles are stored in: /data/data/<package>/files/bundles/dev/
     * Maps core module name to full bundle filename.
     * Example: {"catalog" to "catalog@1.260.0-7476.0@js.bundle"}
     */
    private fun buildDevBundleMap(downloadedBundlesPath: String): Map<String, String> {
        FS.log_d(LOG_TAG, "Building dev bundle map...")
        val map = mutableMapOf<String, String>()
        // Dev bundles sit in a subfolder of the downloaded bundles directory, so loadModuleBundles
        // rebuilds this same path when it loads one.
        val devBundlesPath = "$downloadedBundlesPath/dev"
        FS.log_d(LOG_TAG, "Dev bundles path: $devBundlesPath")

        val devBundlesDir = File(devBundlesPath)
        // A missing dev folder is the usual case and yields an empty map, so every module falls
        // through to the version comparison.
        if (!devBundlesDir.exists() || !devBundlesDir.isDirectory) {
            FS.log_d(LOG_TAG, "Dev bundles directory does not exist")
            return map
        }

        val devBundles = devBundlesDir.list()
        if (devBundles == null || devBundles.isEmpty()) {
            FS.log_d(LOG_TAG, "Dev bundles directory is empty")
            return map
        }

        FS.log_d(LOG_TAG, "Found dev bundles: ${devBundles.toList()}")
        devBundles.forEach { bundle ->
            val coreModuleName = extractCoreModuleName(bundle)
            // Same duplicate rule as the other maps: the last listed file for a module name is
            // kept.
            map[coreModuleName] = bundle
            FS.log_d(LOG_TAG, "Added dev bundle - core: '$coreModuleName', bundle: '$bundle'")
        }

        return map
    }

    /**
     * Loads a bundle either from the given bundles directory or from the assets.
     * Returns whether loading was initiated.
     */
    private fun loadBundleAtPath(
        bundleToLoad: String,
        isDownloaded: Boolean,
        downloadedBundlesPath: String,
        context: ReactContext,
        host: ReactHost,
        loadBundle: Method
    ): Boolean {
        FS.log_d(LOG_TAG, "Selected bundle to load: '$bundleToLoad', isDownloaded: $isDownloaded")
        // Becomes true only after invoke returns without throwing. That means loading was
        // requested, not that the bundle has finished running.
        var bundleHasBeenLoaded = false

        if (isDownloaded) {
            // downloadedBundlesPath is the base folder given by the caller, either
            // filesDir/bundles or its dev subfolder.
            val bundlePath = "$downloadedBundlesPath/$bundleToLoad"
            FS.log_d(LOG_TAG, "Loading downloaded bundle from path: $bundlePath")

            val file = File(bundlePath)
            FS.log_d(LOG_TAG, "Downloaded bundle file exists: ${file.exists()}, size: ${if (file.exists()) file.length() else 0} bytes")

            if (file.exists()) {
                try {
                    loadBundle.invoke(host, JSBundleLoader.createFileLoader(bundlePath, "assets://bundles/$bundleToLoad", false))
                    FS.log_d(LOG_TAG, "Successfully initiated loading of downloaded bundle: $bundleToLoad")
                    bundleHasBeenLoaded = true
                } catch (e: Exception) {
                    SentryLogcatAdapter.e(LOG_TAG, "ERROR - Failed to load downloaded bundle: $bundleToLoad", e)
                }
            } else {
                // A missing file only logs and returns false, and no asset fallback is tried here.
                SentryLogcatAdapter.e(LOG_TAG, "ERROR - Downloaded bundle file does not exist at path: $bundlePath")
            }
        } else {
            FS.log_d(LOG_TAG, "Loading asset bundle: $bundleToLoad")
            try {
                // Lists the asset folder again for every bundle and checks for an exact filename
                // match before creating the asset loader.
                val assetExists = context.assets.list("bundles")?.contains(bundleToLoad) ?: false
                FS.log_d(LOG_TAG, "Asset bundle exists: $assetExists")
                if (assetExists) {
                    loadBundle.invoke(host, JSBundleLoader.createAssetLoader(context, "assets://bundles/$bundleToLoad", false))
                    FS.log_d(LOG_TAG, "Successfully initiated loading of asset bundle: $bundleToLoad")
                    bundleHasBeenLoaded = true
                } else {
                    SentryLogcatAdapter.e(LOG_TAG, "ERROR - Asset bundle does not exist: $bundleToLoad")
                }
            } catch (e: Exception) {
                SentryLogcatAdapter.e(LOG_TAG, "ERROR - Failed to load asset bundle: $bundleToLoad", e)
            }
        }

        return bundleHasBeenLoaded
    }

    /**
     * Determines the best bundle to load for a given module.
     * Returns a Pair of (bundleName, isDownloaded).
     */
    private fun selectBestBundleForModule(
        coreModuleName: String,
        assetBundle: String,
        downloadedBundle: String?
    ): Pair<String, Boolean> {
        FS.log_d(LOG_TAG, "Processing core module: '$coreModuleName'")
        FS.log_d(LOG_TAG, "Asset bundle: '$assetBundle'")
        FS.log_d(LOG_TAG, "Downloaded bundle: ${downloadedBundle ?: "(none)"}")

        // Without a downloaded copy the asset bundle is used without parsing any version.
        if (downloadedBundle != null) {
            val assetVersion = extractVersion(assetBundle)
            val downloadedVersion = extractVersion(downloadedBundle)

            FS.log_d(LOG_TAG, "Version comparison - asset: '$assetVersion', downloaded: '$downloadedVersion'")

            val assetSemver = SemVerUtils.SemVer(assetVersion)
            val downloadedSemver = SemVerUtils.SemVer(downloadedVersion)

            // Strict comparison, so when SemVer reports the two versions as equal the asset bundle
            // is kept. The downloaded copy wins only when SemVer orders it above the asset, e.g.
            // 5.195.0 against 5.194.0.
            if (downloadedSemver > assetSemver) {
                FS.log_d(LOG_TAG, "Downloaded version is newer, using downloaded bundle: $downloadedBundle")
                return downloadedBundle to true
            }
        }

        FS.log_d(LOG_TAG, "Using asset bundle: $assetBundle")
        return assetBundle to false
    }

    /**
     * Loads all module bundles (non-polyfill bundles).
     *
     * Strategy:
     * 1. Build a map of core module names -> bundle filenames from built-in assets
     * 2. Build a map of core module names -> bundle filenames from downloaded bundles
     * 3. For each core module, select the best bundle (prefer downloaded if newer, else built-in)
     */
    fun loadModuleBundles(context: ReactContext, host: ReactHost) {
        FS.log_d(LOG_TAG, "Starting bundle loading")

        try {
            // getDeclaredMethod searches only the runtime class of host, not its superclasses. If
            // the method is missing, the outer catch handles it and no bundle is loaded.
            val loadBundle: Method = host.javaClass.getDeclaredMethod("loadBundle", JSBundleLoader::class.java)
            // Needed so invoke can call a method that is not public. Exceptions thrown inside
            // loadBundle arrive wrapped and are caught per bundle in loadBundleAtPath.
            loadBundle.setAccessible(true)
            val downloadedBundlesPath = context.filesDir.path + "/bundles"

            val downloadedBundles = getDownloadedBundles(downloadedBundlesPath)
            val assetBundleMap = buildAssetBundleMap(context)
            val downloadedBundleMap = buildDownloadedBundleMap(downloadedBundles)
            // All three maps are built before any loading starts. A module name that appears only
            // in the downloaded or dev map has no asset entry and is never loaded.
            val devBundleMap = buildDevBundleMap(downloadedBundlesPath)

            FS.log_d(LOG_TAG, "Asset bundle map: $assetBundleMap")
            FS.log_d(LOG_TAG, "Downloaded bundle map: $downloadedBundleMap")
            FS.log_d(LOG_TAG, "Dev bundles map: $devBundleMap")

            FS.log_d(LOG_TAG, "Starting bundle selection and loading...")
            // Runs in the asset map's insertion order, which follows the assets listing, and
            // issues one load request per asset module.
            for ((coreModuleName, assetBundle) in assetBundleMap) {
                val downloadedBundle = downloadedBundleMap[coreModuleName]
                val devBundle = devBundleMap[coreModuleName]

                // A dev bundle is used whatever its version, and is loaded as a file from the dev
                // folder by passing isDownloaded as true.
                if (devBundle != null) {
                    FS.log_d(LOG_TAG, "Dev bundle found for '$coreModuleName': $devBundle")
                    val devBundlesPath = "$downloadedBundlesPath/dev"
                    // The result is not checked, so if the dev load fails the error is only logged
                    // and no downloaded or asset bundle is tried for that module.
                    loadBundleAtPath(devBundle, true, devBundlesPath, context, host, loadBundle)
                } else {
                    val (bundleToLoad, isDownloaded) = selectBestBundleForModule(coreModuleName, assetBundle, downloadedBundle)
                    loadBundleAtPath(bundleToLoad, isDownloaded, downloadedBundlesPath, context, host, loadBundle)
                }
            }

            FS.log_d(LOG_TAG, "Finished processing all bundles")
        } catch (e: Exception) {
            SentryLogcatAdapter.e(LOG_TAG, "Exception occurred during bundle loading", e)
            SentryLogcatAdapter.e(LOG_TAG, "Exception message: ${e.message}")
            SentryLogcatAdapter.e(LOG_TAG, "Exception stack trace: ${e.stackTrace.joinToString("\n")}")
        }
    }
}
