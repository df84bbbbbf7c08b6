package wix.com.mediamanager.network.util

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import wix.com.mediamanager.util.Logger

fun uploadFileBuilder(url: String): WixMultiPartBuilder = WixMultiPartBuilder(url)

/**
 * Check if this device is connected over some type of network.
 */
fun isOnline(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 can check for validated internet access, not just a connected network.
            isOnline23(context)
        } else {
            isOnline21(context)
        }

/**
 * Check available network connections on API Level 21 - 22.
 */
private fun isOnline21(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    val info = manager.activeNetworkInfo
    // A null info means no active network, so the device counts as offline.
    return info != null && info.isConnected
}

/**
 * Check available network connections on API Level 23.
 *
 * When available, check the capabilities of the network and make sure
 * it can actually make an internet connection.
 */
@TargetApi(Build.VERSION_CODES.M)
private fun isOnline23(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = manager.activeNetwork
    return if (activeNetwork != null) {
        // Capabilities can be null if the network disconnected after it was looked up.
        val capabilities = manager.getNetworkCapabilities(activeNetwork)
        isOnlineStrong(capabilities).also {
            Logger.log("isOnline() - $it", tag = "offline")
        }
    } else {
        false
    }
}

/**
 * Verify that a give [NetworkCapabilities] has validated internet
 * access.
 */
@TargetApi(Build.VERSION_CODES.M)
private fun isOnlineStrong(capabilities: NetworkCapabilities?) =
        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false

/**
 * Verify that a give [NetworkCapabilities] has either validated
 * internet access or the internet capability.
 */
@TargetApi(Build.VERSION_CODES.M)
private fun isOnlineWeak(capabilities: NetworkCapabilities?) = capabilities
        ?.run {
            // Accepts a network that claims internet even if it is not yet validated, unlike
            // isOnlineStrong.
            hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) || hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } ?: false
