/*
 * Keeps two lists for the overlay tool as read-only settings properties with revert strategy
 * PRIMITIVE. The overlay items start empty and are replaced through setOverlayList. The blend mode
 * list is filled at construction with one BlendModeItem per BlendMode constant, in declaration
 * order, each labelled with the constant's name. Neither list can be reassigned, so callers change
 * the contents of the existing list objects. The CREATOR restores both lists from a parcel through
 * the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * Settings for the overlay tool: the overlays it offers and the blend modes to choose from.
 */
open class UiConfigOverlay @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The overlay items; each item's id names an overlay asset.
     *
     * *Default:* empty list
     */
    val overlayList: DataSourceIdItemList<AbstractIdItem> by SettingsProperty(
        DataSourceIdItemList<AbstractIdItem>(),
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The blend mode items of the overlay tool.
     *
     * *Default:* one item per blend mode
     */
    val blendModeList: DataSourceArrayList<AbstractItem> by SettingsProperty(
        DataSourceArrayList<AbstractItem>().apply { BlendMode.values().forEach { add(BlendModeItem(it.name, it)) } },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** Replaces the overlay items. */
    fun setOverlayList(list: List<AbstractIdItem>) {
        // overlayList is read-only, so its contents are swapped with the list's own set method.
        // blendModeList is left as it is.
        overlayList.set(list)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigOverlay> = object : Parcelable.Creator<UiConfigOverlay> {
            // Rebuilds the settings from a parcel. The no-argument constructor passes null for new
            // settings.
            override fun createFromParcel(source: Parcel) = UiConfigOverlay(source)
            override fun newArray(size: Int): Array<UiConfigOverlay?> = arrayOfNulls(size)
        }
    }
}
