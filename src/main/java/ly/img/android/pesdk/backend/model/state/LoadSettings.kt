/*
 * Holds the editor's nullable source Uri as a settings value whose changes are reported under the
 * LoadSettings.SOURCE event. A Parcelable CREATOR rebuilds instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings holding the source [Uri].
 */
open class LoadSettings : ImglySettings {
    /**
     * The value starts as null until a source is set.
     */
    val sourceSetting = ImglySettings.Value<Uri?>(null, Uri::class.java, RevertStrategy.PRIMITIVE, false,
            arrayOf("LoadSettings.SOURCE"), null, null, null, null, null)

    val source: Uri? by sourceSetting

    constructor()

    constructor(parcel: Parcel) : super(parcel)

    /**
     * This is final and always returns false, so no subclass can make these settings saveable.
     */
    final override fun isSaveAllowed(): Boolean {
        return false
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings {
                return LoadSettings(source)
            }

            override fun newArray(size: Int): Array<LoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
