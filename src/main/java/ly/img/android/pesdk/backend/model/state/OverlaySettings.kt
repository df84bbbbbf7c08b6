/*
 * Holds the overlay layer's asset, blend mode and intensity as settings values and creates the
 * OverlayGlLayer for them. Each value has a default (no asset, normal blending, intensity 0.5) and
 * reports changes under its own OverlaySettings event name. Intensity is read-only as a property
 * and is changed only through setOverlayIntensity, which clamps it. isFeatureEnabled reports
 * whether the OVERLAY feature is present.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.OverlayGlLayer
import ly.img.android.pesdk.backend.layer.base.LayerContract
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Contains all settings linked to [OverlayGlLayer]
 *
 * @see [OverlayGlLayer]
 */
open class OverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {
    val overlayAssetSetting = ImglySettings.Value(OverlayAsset.NONE, OverlayAsset::class.java, RevertStrategy.PRIMITIVE,
            true, arrayOf("OverlaySettings.BACKDROP"), null, null, null, null, null)
    val blendModeSetting = ImglySettings.Value(BlendMode.NORMAL, BlendMode::class.java, RevertStrategy.PRIMITIVE,
            true, arrayOf("OverlaySettings.BLEND_MODE"), null, null, null, null, null)
    val overlayIntensitySetting = ImglySettings.Value(0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE,
            true, arrayOf("OverlaySettings.INTENSITY"), null, null, null, null, null)

    val overlayAsset: OverlayAsset by overlayAssetSetting

    /**
     * Unlike overlayAsset and overlayIntensity, blendMode can be assigned directly through its
     * delegate.
     */
    var blendMode: BlendMode by blendModeSetting

    val overlayIntensity: Float by overlayIntensitySetting

    fun isAdjustable(): Boolean {
        return true
    }

    final override val canvasFlags: Int get() = 15

    fun getLayerTitle(): String? {
        return null
    }

    /**
     * Each call builds a new OverlayGlLayer bound to settingsHandler and to this instance.
     */
    final override fun createLayer(): LayerContract {
        return OverlayGlLayer(settingsHandler, this)
    }

    fun getDefaultIntensity() = 1f

    fun setOverlayIntensity(intensity: Float) {
        // The value is clamped to 0..1 before it is stored, so 1.3 becomes 1.0 and -0.2 becomes
        // 0.0, while 0.4 stays 0.4.
        overlayIntensitySetting.setValue(this, ::overlayIntensity, intensity.coerceIn(0f, 1f))
    }

    final override val isFeatureEnabled: Boolean get() {
        return hasFeature(Feature.OVERLAY)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OverlaySettings> {
            override fun createFromParcel(source: Parcel): OverlaySettings {
                return OverlaySettings(source)
            }

            override fun newArray(size: Int): Array<OverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
