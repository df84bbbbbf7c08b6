/*
 * Turns feature names into ReactPackage instances. It merges the names Play reports as installed
 * with the app's own splits, maps each name to a class name with resolve, and loads that class
 * reflectively. No state is kept between calls, so every call re-reads the install state and
 * builds new package objects. A feature whose class cannot be found or built contributes nothing,
 * and nothing is thrown.
 */
package com.alrolio.nativecomponents.dynamicfeatures

import android.content.Context
import com.facebook.react.ReactPackage
import com.fullstory.FS
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import io.sentry.android.core.SentryLogcatAdapter

/**
 * Finds the React packages of dynamic feature modules. A feature ships one package class, named
 * after the feature by [resolve]; it can be loaded once Play has installed the feature, or when the
 * feature came bundled with the app as an install-time split.
 */
class DynamicFeatureResolver(private val context: Context) {

    /** Packages of every feature that Play reports installed or that is bundled with the app. */
    fun loadAllInstalledFeaturePackages(): List<ReactPackage> {
        // The linked set keeps first-seen order and drops a feature that is both reported
        // installed and bundled, so its package is built once.
        val features = linkedSetOf<String>()
        features.addAll(SplitInstallManagerFactory.create(context).installedModules)
        features.addAll(discoverBundledFeatures())
        return features.flatMap { loadPackagesForFeature(it) }
    }

    /** Features installed with the app as splits whose package class can be loaded. */
    fun discoverBundledFeatures(): Set<String> {
        // When the app has no splits, splitNames is null and no bundled features are returned.
        val splitNames = context.applicationInfo.splitNames ?: return emptySet()
        // A split whose name resolves to no loadable class is left out.
        return splitNames.filter { isFeatureClassLoadable(it) }.toSet()
    }

    fun isFeatureClassLoadable(featureName: String): Boolean {
        return try {
            // Passing false only checks that the class exists; its static initialisers do not run.
            Class.forName(resolve(featureName), false, context.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * The feature's package, made through its no-argument constructor; empty when the class is not
     * loadable yet (the split's class loader may not be ready) or is no ReactPackage.
     */
    fun loadPackagesForFeature(featureName: String): List<ReactPackage> {
        val className = resolve(featureName)
        return try {
            // The class is initialised here. A missing no-argument constructor or a class that is
            // not a ReactPackage throws, and the general catch below handles it.
            val reactPackage = Class.forName(className, true, context.classLoader)
                .getDeclaredConstructor().newInstance() as ReactPackage
            FS.log_d(TAG, "Loaded $className for $featureName")
            listOf(reactPackage)
        } catch (e: ClassNotFoundException) {
            FS.log_d(TAG, "$className not loadable for $featureName")
            emptyList()
        } catch (e: Exception) {
            // Any other failure is logged as an error rather than a debug line, and the feature is
            // skipped.
            SentryLogcatAdapter.e(TAG, "Failed to create $className for $featureName", e)
            emptyList()
        }
    }

    companion object {
        private const val TAG = "DynamicFeatureResolver"
        private const val FEATURE_PACKAGE_ROOT = "com.alrolio.dynamicfeatures"

        /**
         * The package class of a feature: "feature_pos_hardware" gives
         * com.alrolio.dynamicfeatures.feature_pos_hardware.FeaturePosHardwarePackage.
         */
        @JvmStatic
        fun resolve(featureName: String): String {
            // Underscores and hyphens split the name, and empty pieces are dropped, so "a__b"
            // gives "AB". The package segment keeps the raw feature name.
            val simpleName = featureName.split('_', '-')
                .filter { it.isNotEmpty() }
                .joinToString("") { part -> part.replaceFirstChar { it.uppercaseChar() } }
            return "$FEATURE_PACKAGE_ROOT.$featureName.${simpleName}Package"
        }
    }
}
