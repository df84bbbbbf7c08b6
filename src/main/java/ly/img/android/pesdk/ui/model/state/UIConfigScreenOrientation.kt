package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * This config allows to set the screen orientation.
 *
 */
open class UIConfigScreenOrientation @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

    /**
     * An enum of all possible modes to set the Activities screen orientation to.
     *
     * @property activityInfoId this is just the mapping of the constants used in [android.content.pm.ActivityInfo]
     */
    enum class Mode(val activityInfoId: Int) {
        /**
         * Each entry forwards its ActivityInfo constant unchanged, so the enum order carries no
         * meaning and entries can be reordered without changing the orientation applied.
         */
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
        /**
         * MANIFEST maps to SCREEN_ORIENTATION_UNSPECIFIED, which lets the system fall back to the
         * orientation declared for the activity; the real manifest value is kept separately in
         * manifestValue.
         */
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * The mode which should be used for the screen orientation. The default value is [Mode.MANIFEST].
     *
     * **Default:** [Mode.MANIFEST]
     */
    val modeSetting = SettingsProperty(
        Mode.MANIFEST,
        Mode::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf(ORIENTATION_MODE_CHANGE),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The mode which should be used for the screen orientation.
     *
     * @see modeSetting
     */
    var mode: Mode by modeSetting

    /**
     * This is the setting for the manifest value.
     * This is used if the mode was set to [Mode.MANIFEST]
     *
     * **Default:** `null`
     */
    private val manifestValueSetting = SettingsProperty<Int?>(
        null,
        Int::class.javaObjectType,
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
     * This is the setting for the manifest value.
     * This is used if the mode was set to [Mode.MANIFEST]
     *
     * **Default:** `null`
     */
    internal var manifestValue: Int? by manifestValueSetting

    /**
     * ORIENTATION_MODE_CHANGE is the event name passed to modeSetting, so listeners keyed on this
     * string are notified when mode is assigned; renaming it breaks those listeners.
     */
    companion object {
        const val ORIENTATION_MODE_CHANGE =
            "UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"

        /**
         * The public creator of this class for putExtra or bundle settings.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UIConfigScreenOrientation> = object : Parcelable.Creator<UIConfigScreenOrientation> {
            // Restores every setting from the parcel through the ImglySettings constructor, so
            // this must stay in step with how the base class writes the parcel.
            override fun createFromParcel(source: Parcel): UIConfigScreenOrientation = UIConfigScreenOrientation(source)

            // Parcelable contract: returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> = arrayOfNulls(size)
        }
    }
}
