package wix.com.mediamanager.util

import android.content.Context

import ly.img.android.PESDK

import java.io.IOException

object PhotoEditorLicense {
    private var peSdkIsInitialized = false

    @Throws(IOException::class)
    private fun getLicenseText(context: Context): String {
        // Reads the whole asset as text; a missing asset throws IOException to the caller.
        context.assets.open("LICENSE").bufferedReader().use { reader ->
            return reader.readText()
        }

    }

    @Throws(IOException::class)
    fun activatePhotoEditorLicense(context: Context) {
        // The outer check skips locking once set; the inner check stops a second thread that
        // waited on the lock from running setup again.
        if (!peSdkIsInitialized) {
            // synchronized ensures the block is executed by only one thread
            synchronized(this) {
                if (!peSdkIsInitialized) {
                    val licenseFileContent: String = getLicenseText(context)

                    // Pass the context and the license text to the SDK
                    PESDK.init(context, licenseFileContent)

                    // Prevent the SDK from being set up more than one time
                    peSdkIsInitialized = true
                }
            }
        }
    }

    @Throws(IOException::class)
    fun thereIsLicenseForCurrentApp(context: Context): Boolean {
        val currentPackageName = context.packageName
        // The asset is read on every call, with no caching.
        val licenseContent = getLicenseText(context)
        return thereIsLicenseForPackage(licenseContent, currentPackageName)
    }

    fun thereIsLicenseForPackage(licenseText: String, packageName: String): Boolean {
        // This is a plain substring test, so "com.a" also matches text containing "com.ab".
        return licenseText.contains(packageName)
    }

}
