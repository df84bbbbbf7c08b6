/*
 * Holds the focus tool's option list as a parcelable setting: five FocusItem entries in a
 * DataSourceArrayList, wrapped in a SettingsProperty with RevertStrategy.PRIMITIVE and read
 * through optionList. CREATOR rebuilds an instance by handing the parcel to the constructor, which
 * passes it on to ImglySettings.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.FocusItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * UI config that returns all options for the focus tool.
 *
 */
open class UiConfigFocus @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * This is the setting for options items.
     *
     * *Default:* 5 items
     */
    val optionListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // Items are added in ascending order, so each FocusItem's argument (0 to 4) equals its
            // list position.
            add(
                FocusItem(0)
            )
            add(
                FocusItem(1)
            )
            add(
                FocusItem(2)
            )
            add(
                FocusItem(3)
            )
            add(
                FocusItem(4)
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

    val optionList by optionListSetting

    companion object {
        /**
         * The public creator of this class for putExtra or bundle settings.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFocus> = object : Parcelable.Creator<UiConfigFocus> {
            // The parcel goes straight into the constructor.
            override fun createFromParcel(source: Parcel): UiConfigFocus = UiConfigFocus(source)

            // Returns an all-null array of the requested size, as Parcelable.Creator expects.
            override fun newArray(size: Int): Array<UiConfigFocus?> = arrayOfNulls(size)
        }
    }
}
