/*
 * Wraps the editor's result Intent, and each getter reads one extra from it. Builder writes those
 * extras under the same companion keys, so a result built here reads back through the same
 * getters. The settings list is nested in its own Bundle and unpacked with an explicit class
 * loader. A missing status or product falls back to a default rather than failing.
 */
package ly.img.android.pesdk.backend.model

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * What the editor hands back to the host in the result intent: how it ended, the source and
 * result URIs and the settings at the end.
 */
class EditorSDKResult(val intent: Intent) {

    /**
     * How the editor ended. The order is part of the result: EditorActivity maps the ordinals.
     */
    enum class Status {
        CANCELED,
        CANCELED_BY_SYSTEM,
        DONE_WITHOUT_EXPORT,
        EXPORT_STARTED,
        EXPORT_DONE
    }

    /**
     * A missing extra, or one of another type, reads as CANCELED.
     */
    val status: Status
        get() = (intent.getSerializableExtra(STATUS) as? Status) ?: Status.CANCELED

    /**
     * A missing or mistyped extra reads as UNKNOWN.
     */
    val product: IMGLYProduct
        get() = (intent.getSerializableExtra(PRODUCT) as? IMGLYProduct) ?: IMGLYProduct.UNKNOWN

    /**
     * Null when the intent carries no such extra.
     */
    val resultUri: Uri? get() = intent.getParcelableExtra(RESULT_URI)

    val sourceUri: Uri? get() = intent.getParcelableExtra(SOURCE_URI)

    /** The settings at the end of the session, or null if none were handed back. */
    val settingsList: SettingsList?
        get() = intent.getBundleExtra(SETTINGS_LIST)?.let {
            // Sets the class loader before reading, so the bundle can find the SettingsList class
            // while unparcelling it.
            it.classLoader = SettingsList::class.java.classLoader
            it.getParcelable<SettingsList>(BUNDLE)
        }

    /**
     * Builds the result intent.
     */
    class Builder(val status: Status) {
        /**
         * The status is stored when the builder is made, so every built intent has one.
         */
        val intent = Intent().putExtra(STATUS, status)

        fun setProduct(product: IMGLYProduct) = apply { intent.putExtra(PRODUCT, product) }

        fun setSource(uri: Uri?) = apply { intent.putExtra(SOURCE_URI, uri) }

        fun setResultUri(uri: Uri?) = apply { intent.putExtra(RESULT_URI, uri) }

        /**
         * The list is nested in a Bundle under BUNDLE, which is the shape the settingsList getter
         * unpacks.
         */
        fun setSettingsList(settingsList: SettingsList) = apply {
            intent.putExtra(SETTINGS_LIST, Bundle().apply { putParcelable(BUNDLE, settingsList) })
        }

        /**
         * The result wraps the builder's own intent, so later setter calls also change a result
         * that was already built.
         */
        fun build() = EditorSDKResult(intent)
    }

    /**
     * The builder and the getters share these keys, so both sides have to use the same strings.
     */
    companion object {
        const val STATUS = "EDITOR_SDK_RESULT_STATUS"
        const val PRODUCT = "EDITOR_SDK_RESULT_PRODUCT"
        const val RESULT_URI = "RESULT_IMAGE_URI"
        const val SOURCE_URI = "SOURCE_IMAGE_URI"
        const val SETTINGS_LIST = "SETTINGS_LIST"
        const val BUNDLE = "BUNDLE"
    }
}
