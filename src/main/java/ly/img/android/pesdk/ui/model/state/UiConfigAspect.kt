/*
 * Holds a single editor start-up choice, the ForceCrop mode, as a settings property with revert
 * strategy NONE. The mutable forceCrop property delegates its reads and writes to
 * forceCropSetting. The CREATOR rebuilds an instance from a parcel through the same constructor,
 * which passes the parcel on to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Configures whether the editor opens the transform tool by itself at start (see EditorActivity's initial tools).
 */
open class UiConfigAspect @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

    enum class ForceCrop {
        /** The editor starts with the main menu. */
        SHOW_TOOL_NEVER,
        /** The transform tool opens when the fixed crop aspect differs from the image's crop. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        /** The transform tool always opens first. */
        SHOW_TOOL_ALWAYS
    }

    /**
     * **Default:** [ForceCrop.SHOW_TOOL_NEVER]
     */
    val forceCropSetting = SettingsProperty(
        ForceCrop.SHOW_TOOL_NEVER,
        ForceCrop::class.java,
        RevertStrategy.NONE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Kotlin property delegation sends every get and set here to forceCropSetting, so the two
     * never hold different values.
     */
    var forceCrop: ForceCrop by forceCropSetting

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            // A parcel goes to the constructor. The no-argument form that @JvmOverloads generates
            // passes null instead.
            override fun createFromParcel(source: Parcel): UiConfigAspect = UiConfigAspect(source)

            override fun newArray(size: Int): Array<UiConfigAspect?> = arrayOfNulls(size)
        }
    }
}
