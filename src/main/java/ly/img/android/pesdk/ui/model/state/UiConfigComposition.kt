/*
 * Holds a single composition setting as a settings property with revert strategy NONE. The
 * allowAddVideoClips property delegates to that setting object. The CREATOR recreates the settings
 * from a parcel through the parcel constructor inherited from ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Configures the video composition tool.
 */
open class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

    /**
     * Whether clips can be added in the composition tool; a video shorter than the minimum then needs no error
     * (EditorActivity offers the composition tool instead).
     *
     * **Default:** `true`
     */
    val allowAddVideoClipsSetting = SettingsProperty(
        true,
        Boolean::class.javaObjectType,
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
     * The setting is typed with the boxed Boolean class (javaObjectType), because that class
     * object is what the settings property receives. This property reads and writes through that
     * setting.
     */
    var allowAddVideoClips: Boolean by allowAddVideoClipsSetting

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel): UiConfigComposition = UiConfigComposition(source)

            override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
        }
    }
}
