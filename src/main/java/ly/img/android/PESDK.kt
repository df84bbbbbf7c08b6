/*
 * Holds the SDK's start-up state. init stores the application context once, reads the host's
 * licence text into a License and verifies it. It then makes that licence the active one for each
 * product it lists and enables the SDK. A licence that fails verification is still kept in
 * license, its message goes to LicenseManager.licenseError, and init throws while leaving the
 * earlier active licences in place.
 */
package ly.img.android

import android.content.Context

/**
 * The start of the editor SDK: the host hands over its context and the text of its LICENSE, and
 * the licence decides what the editor may do.
 */
object PESDK {

    /** The licence text handed over by the host. */
    @JvmStatic
    @Volatile
    var licenseText: String? = null
        private set

    /** The licence read by the last [init], valid or not. */
    @JvmStatic
    @Volatile
    var license: License? = null
        private set

    /**
     * Keeps [context] for the SDK and activates the licence in [licenseText] for the products it
     * names.
     *
     * @throws AuthorizationException if the licence cannot be read or is not valid for this app.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context, licenseText: String?) {
        // Only the first context given is kept, and later calls reuse it. The application context
        // is preferred over the one passed in.
        if (SdkUtils.context == null) {
            SdkUtils.context = context.applicationContext ?: context
        }
        this.licenseText = licenseText
        val license = LicenseManager.createLicense(
            licenseText, LicenseManager.NO_DEFAULT_VALUE, null, LicenseManager.PESDK_LICENSE
        )
        this.license = license
        val result = LicenseVerifier.verify(license)
        if (result.valid != true) {
            LicenseManager.licenseError = result.errorMessage
            throw AuthorizationException(result.errorMessage ?: "The license is not valid.")
        }
        // A successful init clears the error left by an earlier failed one.
        LicenseManager.licenseError = null
        for (product in license.products) {
            when (product) {
                Product.PESDK -> LicenseManager.activePesdkLicense = license
                Product.VESDK -> LicenseManager.activeVesdkLicense = license
                // A null entry in the product list is skipped.
                null -> {}
            }
        }
        SdkUtils.enabled = true
    }
}
