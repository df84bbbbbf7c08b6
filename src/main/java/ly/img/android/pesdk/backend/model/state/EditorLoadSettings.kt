/*
 * Deprecated settings holder that keeps Parcelable support and never reports changes. When the
 * class loads, it creates the filter preview image source. On first access it looks up
 * LoadSettings and LoadState from its state context.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

@Deprecated("Please use LoadSettings instead")
open class EditorLoadSettings : ImglySettings {

    companion object {
        init {
            // The filter preview source is created once when the class is loaded; the result is not kept.
            ImageSource.create(R.drawable.imgly_filter_preview_photo)
        }

        /**
         * Parcelable creator that rebuilds instances through the parcel constructor, while
         * newArray returns an array filled with nulls.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings = EditorLoadSettings(source)

            override fun newArray(size: Int): Array<EditorLoadSettings?> = arrayOfNulls(size)
        }
    }

    /**
     * Each lookup runs on first read and the result is reused afterwards.
     */
    private val loadSettings by lazy { getState(LoadSettings::class.java) }
    private val loadState by lazy { getState(LoadState::class.java) }

    /**
     * Fixed to false and final, so neither this class nor a subclass counts as edited.
     */
    final override val hasChanges: Boolean get() = false

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    final override fun describeContents(): Int = 0
}
