/*
 * Gives JavaScript checks on the image-reading permission for the running Android version and a
 * picker strategy derived from them. Both map-building helpers first check that the permission is
 * declared in the manifest. They query the runtime grant only when it is, and they treat the
 * presence of a current activity as the condition for being able to ask. Each ReactMethod wraps
 * one helper and resolves its promise with a string, boolean or map, rejecting with its own error
 * code on any exception.
 */
package wix.com.mediamanager.newupload

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule

/**
 * NAME feeds both this annotation and getName, so JavaScript finds the module as
 * "RNRuntimePermissionChecker".
 */
@ReactModule(name = RNPermissionCheckerModule.NAME)
class RNPermissionCheckerModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName() = NAME

    /**
     * Reads the app's own package info with its requested permissions. Null requestedPermissions,
     * meaning none are declared, and NameNotFoundException both give false.
     */
    private fun checkPermissionInManifest(permission: String): Boolean {
        try {
            val packageInfo = reactApplicationContext.packageManager.getPackageInfo(
                reactApplicationContext.packageName,
                PackageManager.GET_PERMISSIONS
            )
            return packageInfo.requestedPermissions?.contains(permission) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    /**
     * The strategy is chosen in order: undeclared gives NATIVE_ONLY, granted gives CUSTOM, a
     * current activity gives REQUEST_PERMISSION_THEN_CUSTOM, and otherwise NATIVE_FALLBACK. For
     * example, on API 33 with READ_MEDIA_IMAGES declared but not granted and an activity present,
     * the result is REQUEST_PERMISSION_THEN_CUSTOM.
     */
    private fun determinePickerStrategy(): WritableMap {
        val result: WritableMap = Arguments.createMap()

        val targetPermission: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            targetPermission = Manifest.permission.READ_MEDIA_IMAGES
        } else { // Android 12 and below
            targetPermission = Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // The runtime grant is checked only after this, so an undeclared permission never reaches
        // checkSelfPermission.
        val isDeclaredInManifest = checkPermissionInManifest(targetPermission)

        val strategy: String

        if (!isDeclaredInManifest) {
            strategy = "NATIVE_ONLY"
        } else {
            val isGranted = ContextCompat.checkSelfPermission(
                reactApplicationContext,
                targetPermission
            ) == PackageManager.PERMISSION_GRANTED

            if (isGranted) {
                strategy = "CUSTOM"
            } else {
                // With no current activity there is nothing to ask from, and the result falls
                // back to NATIVE_FALLBACK. The rationale does not decide it: true means one denial,
                // after which the system still asks; false means either a first request or a
                // permanent denial, which this module cannot tell apart, so both are treated as
                // requestable.
                val shouldRequest = currentActivity != null

                strategy = if (shouldRequest) {
                    "REQUEST_PERMISSION_THEN_CUSTOM"
                } else {
                    "NATIVE_FALLBACK"
                }
            }
        }

        // JavaScript reads these four keys. isDeclared and androidVersion let the caller see why a
        // strategy was chosen.
        result.putString("strategy", strategy)
        result.putString("permission", targetPermission)
        result.putBoolean("isDeclared", isDeclaredInManifest)
        result.putInt("androidVersion", Build.VERSION.SDK_INT)

        return result
    }

    /**
     * Works for any permission string. An undeclared one short-circuits to isGranted false and
     * canRequestAgain false.
     */
    private fun getCurrentPermissionStatus(permission: String): WritableMap {
        val result: WritableMap = Arguments.createMap()

        val isDeclared = checkPermissionInManifest(permission)

        val isGranted = if (isDeclared) {
            ContextCompat.checkSelfPermission(
                reactApplicationContext,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }

        // canRequestAgain is true only when the permission is declared, not yet granted and an
        // activity exists, whatever the rationale, as in determinePickerStrategy.
        val canRequestAgain = if (isDeclared && !isGranted) {
            currentActivity != null
        } else {
            false
        }

        result.putBoolean("isDeclared", isDeclared)
        result.putBoolean("isGranted", isGranted)
        result.putBoolean("canRequestAgain", canRequestAgain)
        result.putString("permission", permission)

        return result
    }

    @ReactMethod
    fun getMediaPermissionForCurrentAndroid(promise: Promise) {
        try {
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_IMAGES
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }
            promise.resolve(permission)
        } catch (e: Exception) {
            promise.reject("MEDIA_PERMISSION_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getPermissionStatus(permission: String, promise: Promise) {
        try {
            val result = getCurrentPermissionStatus(permission)
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("PERMISSION_STATUS_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun isPermissionDeclaredInManifest(permission: String, promise: Promise) {
        try {
            promise.resolve(checkPermissionInManifest(permission))
        } catch (e: Exception) {
            promise.reject("PERMISSION_CHECK_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getPickerStrategy(promise: Promise) {
        try {
            val result = determinePickerStrategy()
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("PICKER_STRATEGY_ERROR", e.message, e)
        }
    }

    companion object {
        const val NAME = "RNRuntimePermissionChecker"
    }
}
