package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ImageOptionItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * UI config that returns all options for the frame tool.
 *
 */
open class UiConfigFrame @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * This is the setting for the list of available frames.
     *
     * *Default:* empty list
     */
    val frameListValueSetting = SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the setting for options items.
     *
     * *Default:* 3 items
     */
    val optionListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // Option ids 5, 3 and 4 are not in list order; the list order controls the display
            // order, while the id identifies the option.
            add(
                ImageOptionItem(
                    5,
                    R.string.pesdk_frame_button_replace,
                    ImageSource.create(R.drawable.imgly_icon_replace)
                )
            )
            // Id 3 is the frame width option and reuses the resize icon that the brush size option
            // also uses.
            add(
                ImageOptionItem(
                    3,
                    R.string.pesdk_frame_button_width,
                    ImageSource.create(R.drawable.imgly_icon_option_align_resize)
                )
            )
            // Id 4 is the frame opacity option.
            add(
                ImageOptionItem(
                    4,
                    R.string.pesdk_frame_button_opacity,
                    ImageSource.create(R.drawable.imgly_icon_option_opacity)
                )
            )
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the setting for quick options items.
     *
     * *Default:* 3 items
     */
    val quickOptionsListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // A() entries on both sides of the toggle keep it between two A items; dropping one
            // makes the layout asymmetric.
            add(SpacerItem())
            // The toggle id 0 here is separate from the ids in optionListSetting; it only has to
            // be unique within the quick options list.
            add(
                ToggleOption(
                    0,
                    R.string.pesdk_frame_button_bringToFront,
                    ImageSource.create(R.drawable.imgly_icon_to_front)
                )
            )
            // Second A() entry, closing the group that holds the bring-to-front toggle.
            add(SpacerItem())
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        emptyArray<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is a call-able value of [quickOptionsListSetting] see there for more info.
     *
     * @see quickOptionsListSetting
     */
    val quickOptionsList by quickOptionsListSetting

    /**
     * This is a call-able value of [optionListSetting] see there for more info.
     *
     * @see optionListSetting
     */
    val optionList by optionListSetting

    /**
     * This is a call-able value of [frameListValueSetting] see there for more info.
     *
     * @see frameListValueSetting
     */
    var frameListValue by frameListValueSetting

    companion object {
        /**
         * The public creator of this class for putExtra or bundle settings.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            // Rebuilds the frame list and option lists through the ImglySettings parcel
            // constructor.
            override fun createFromParcel(source: Parcel): UiConfigFrame = UiConfigFrame(source)

            // Returns a null-filled array of the requested size, as the Parcelable contract
            // requires.
            override fun newArray(size: Int): Array<UiConfigFrame?> = arrayOfNulls(size)
        }
    }
}
