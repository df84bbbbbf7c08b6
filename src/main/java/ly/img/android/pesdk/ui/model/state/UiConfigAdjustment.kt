/*
 * A parcelable settings model of the adjustment tool with two list properties. Each list is built
 * with default entries and registered through SettingsProperty with RevertStrategy.PRIMITIVE. A
 * null parcel, the default, gives the defaults, and a Parcel instance lets CREATOR rebuild it. The
 * options put the reset entry first, then the adjustments in menu order. All options share one
 * icon and differ only by type and label.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AdjustmentOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Settings for the adjustment tool: the adjustments its list offers (the option's type picks the value the panel's slider
 * edits: 3 gamma, 4 clarity, 5 contrast, 6 saturation, 7 brightness, 8 temperature, 9 highlights, 10 exposure, 11 shadows,
 * 12 blacks, 13 whites, 15 sharpness; 14 resets them all) and the undo (0) / redo (1) quick options.
 */
open class UiConfigAdjustment @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The adjustment options. */
    val options: DataSourceArrayList<AdjustmentOption> by SettingsProperty(
        DataSourceArrayList<AdjustmentOption>().apply {
            // List order is the order the adapter shows, so reset sits before every adjustment.
            add(option(14, R.string.pesdk_adjustments_button_reset))
            add(option(7, R.string.pesdk_adjustments_button_brightness))
            add(option(5, R.string.pesdk_adjustments_button_contrast))
            add(option(6, R.string.pesdk_adjustments_button_saturation))
            add(option(4, R.string.pesdk_adjustments_button_clarity))
            add(option(11, R.string.pesdk_adjustments_button_shadows))
            add(option(9, R.string.pesdk_adjustments_button_highlights))
            add(option(10, R.string.pesdk_adjustments_button_exposure))
            add(option(3, R.string.pesdk_adjustments_button_gamma))
            add(option(12, R.string.pesdk_adjustments_button_blacks))
            add(option(13, R.string.pesdk_adjustments_button_whites))
            add(option(8, R.string.pesdk_adjustments_button_temperature))
            add(option(15, R.string.pesdk_adjustments_button_sharpness))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** The undo and redo toggles above the slider. */
    val quickOptions: DataSourceArrayList<OptionItem> by SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            // Each toggle is built from an id and an icon only.
            add(ToggleOptionItem(0, R.drawable.imgly_icon_undo))
            add(ToggleOptionItem(1, R.drawable.imgly_icon_redo))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Every option gets the same adjust icon, so only its type and its string resource label tell
     * options apart.
     */
    private fun option(type: Int, textRes: Int) =
        AdjustmentOption(type, textRes, ImageSource.create(R.drawable.imgly_icon_tool_adjust))

    companion object {
        // Parcelable needs a static CREATOR field, which JvmField exposes as one. createFromParcel
        // passes the parcel to the constructor, which hands it to ImglySettings.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAdjustment> = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            override fun newArray(size: Int): Array<UiConfigAdjustment?> = arrayOfNulls(size)
        }
    }
}
