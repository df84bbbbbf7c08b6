/*
 * Holds the crop mask radius as an Int backed by ImglySettings.SettingsProperty, starting at 0
 * under a single name. CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings @JvmOverloads constructor(parcel: Parcel? = null)
    : ImglySettings(parcel) {

    /**
     * Defaults to 0 and lists only CropMaskSettings.RADIUS.
     */
    var radius: Int by ImglySettings.SettingsProperty(
            0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf("CropMaskSettings.RADIUS"),
            null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            // Uses the Parcel constructor to restore the radius.
            override fun createFromParcel(source: Parcel) = CropMaskSettings(source)

            override fun newArray(size: Int): Array<CropMaskSettings?> = arrayOfNulls(size)
        }
    }
}
