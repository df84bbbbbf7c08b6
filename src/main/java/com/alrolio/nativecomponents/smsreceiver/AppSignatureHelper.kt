/*
 * appSignatures reads the package's signatures from PackageManager each time it is accessed and
 * runs each one through hash. Nothing is cached. A signature whose hash fails is skipped, so the
 * list can be shorter than the number of signatures, or empty.
 */
package com.alrolio.nativecomponents.smsreceiver

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * Computes the 11-character app hash that the SMS Retriever expects at the end of a message:
 * SHA-256 of "<package> <signature>", its first 9 bytes in base64.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {
    @Suppress("DEPRECATION")
    val appSignatures: ArrayList<String>
        get() {
            val appCodes = ArrayList<String>()
            try {
                // GET_SIGNATURES is deprecated, hence the suppression above. A null signatures
                // array leaves the list empty.
                val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                signatures?.forEach { signature ->
                    hash(packageName, signature.toCharsString())?.let { appCodes.add(it) }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // No package info means no signature to hash; the list stays empty.
            }
            return appCodes
        }

    private fun hash(packageName: String, signature: String): String? {
        val appInfo = "$packageName $signature"
        return try {
            val messageDigest = MessageDigest.getInstance(HASH_TYPE)
            messageDigest.update(appInfo.toByteArray(StandardCharsets.UTF_8))
            // 9 bytes encode to exactly 12 base64 characters with no padding. The substring keeps
            // the first 11 of them.
            val hashSignature = messageDigest.digest().copyOfRange(0, NUM_HASHED_BYTES)
            Base64.encodeToString(hashSignature, Base64.NO_PADDING or Base64.NO_WRAP).substring(0, NUM_BASE64_CHAR)
        } catch (e: Exception) {
            // Any failure, such as a missing digest algorithm, yields null, and the getter drops
            // that signature.
            null
        }
    }

    companion object {
        private const val HASH_TYPE = "SHA-256"
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}
