/*
 * Holds two canvas switches as delegated properties backed by ImglySettings.SettingsProperty, each
 * with a default value, a primitive revert strategy and an empty list of names. The constructor
 * can start fresh or read a Parcel, and CREATOR uses the Parcel path to restore instances.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CanvasSettings @JvmOverloads constructor(parcel: Parcel? = null)
    : ImglySettings(parcel) {

    /**
     * Starts as false.
     */
    var moveSpritesWithoutSelection: Boolean by ImglySettings.SettingsProperty(
            false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * Starts as true, so this is the only one of the two switches that is on by default.
     */
    var autoSelectSprites: Boolean by ImglySettings.SettingsProperty(
            true, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
            null, null, null, null, null
    )

    companion object {
        @JvmField @Suppress("unused")
        val CREATOR: Parcelable.Creator<ly.img.android.pesdk.backend.model.state.CanvasSettings> = object : Parcelable.Creator<ly.img.android.pesdk.backend.model.state.CanvasSettings> {
            // Restores an instance through the Parcel constructor.
            override fun createFromParcel(source: Parcel): ly.img.android.pesdk.backend.model.state.CanvasSettings = ly.img.android.pesdk.backend.model.state.CanvasSettings(source)

            override fun newArray(size: Int): Array<ly.img.android.pesdk.backend.model.state.CanvasSettings?> = arrayOfNulls(size)
        }
    }
}
