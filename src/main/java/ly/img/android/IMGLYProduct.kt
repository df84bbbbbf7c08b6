package ly.img.android

/**
 * The editor products a settings list can be made for; each answers feature gates from its
 * active licence.
 */
enum class IMGLYProduct(val product: Product?) {
    PESDK(Product.PESDK),
    VESDK(Product.VESDK),
    UNKNOWN(null);

    /**
     * True if the active licence of this product grants [feature]; an unknown product has none.
     */
    fun hasFeature(feature: Feature): Boolean {
        val product = product ?: return false
        return LicenseManager.getActiveLicense(product).hasFeature(feature)
    }

    /**
     * Counts an export of this product for the licence's usage tracking.
     */
    fun saveEdit() {
        product?.let { SdkUtils.trackExport(it) }
    }
}
