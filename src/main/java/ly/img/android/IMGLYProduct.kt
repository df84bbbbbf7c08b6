/*
 * Ties each editor product to its licence Product, so callers can ask for feature gates and count
 * exports without knowing which licence is active. UNKNOWN has no Product, so it answers false for
 * every feature and counts nothing. getProductOfContext picks the value from the state handler
 * found in a context, falling back to UNKNOWN.
 */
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
        // UNKNOWN has no product, so it returns false before any licence lookup.
        val product = product ?: return false
        return LicenseManager.getActiveLicense(product).hasFeature(feature)
    }

    /**
     * Counts an export of this product for the licence's usage tracking.
     */
    fun saveEdit() {
        product?.let { SdkUtils.trackExport(it) }
    }

    companion object {
        /**
         * The product of the editor whose context this is (found through its state handler), else UNKNOWN.
         */
        @JvmStatic
        fun getProductOfContext(context: android.content.Context): IMGLYProduct = try {
            ly.img.android.pesdk.backend.model.state.manager.StateHandler.findInContext(context).product
        } catch (e: ly.img.android.pesdk.backend.model.state.manager.StateHandler.StateHandlerNotFoundException) {
            UNKNOWN
        }
    }
}
