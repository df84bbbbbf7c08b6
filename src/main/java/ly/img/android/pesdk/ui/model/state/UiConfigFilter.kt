/*
 * Keeps the filter tool's item list as a read-only settings property with revert strategy
 * PRIMITIVE, starting empty. Callers change the items only through setFilterList, which edits the
 * existing list object. The CREATOR rebuilds the settings from a parcel through the parcel
 * constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * Settings for the filter tool: the filters (or folders of filters) it offers.
 */
open class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The filter items; each item's id names a filter asset.
     *
     * *Default:* empty list
     */
    val filterList: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** Replaces the filter items. */
    fun setFilterList(list: List<AbstractIdItem>) {
        // filterList is a read-only delegated property, so the items are replaced with the list's
        // own set method rather than by assigning a new list.
        filterList.set(list)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFilter> = object : Parcelable.Creator<UiConfigFilter> {
            // Hands the parcel to the constructor, which passes it on to ImglySettings.
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            override fun newArray(size: Int): Array<UiConfigFilter?> = arrayOfNulls(size)
        }
    }
}
