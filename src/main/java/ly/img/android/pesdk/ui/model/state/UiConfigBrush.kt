package ly.img.android.pesdk.ui.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.e
import ly.img.android.pesdk.ui.panels.item.h
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * UI config that returns all options for the brush tool.
 *
 */
open class UiConfigBrush @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * This is the setting to manage the different colors displayed to chose from.
     *
     * *Default:* 16 items
     */
    val colorListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // The h() entry is inserted ahead of the fixed colors, making 16 entries in total:
            // this one plus 15 named colors.
            add(h())

            // Color values are ARGB with full alpha (0xFF high byte); toInt() is needed because
            // literals above 0x7FFFFFFF are Long in Kotlin, e.g. 0xFF7D7D7D becomes a negative
            // Int.
            add(ColorItem(
                R.string.pesdk_common_title_whiteColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(Color.WHITE)))
            add(ColorItem(
                R.string.pesdk_common_title_grayColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF7D7D7D.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_blackColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(Color.BLACK)))

            // Colors below follow a hue sequence from light blue through purple, pink, red,
            // orange, yellow and green, which sets their display order in the list.
            add(ColorItem(
                R.string.pesdk_common_title_lightBlueColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF66CCFF.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_blueColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF6686FF.toInt())))

            add(ColorItem(
                R.string.pesdk_common_title_purpleColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF8666FF.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_orchidColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFBD67E3.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_pinkColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFFF65CB.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_redColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFE75050.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_orangeColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFF28855.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_goldColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFFECC66.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_yellowColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFFFF763.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_oliveColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFFCBFF65.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_greenColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF9CEF96.toInt())))
            add(ColorItem(
                R.string.pesdk_common_title_aquamarinColor,
                ly.img.android.pesdk.backend.model.config.ColorConfig(0xFF54FFEA.toInt())))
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
     * This is the setting for the default color.
     *
     * **Default:** null
     *
     * @see colorListSetting
     */
    var defaultBrushColor: Int? by SettingsProperty<Int?>(
        null,
        Int::class.javaObjectType,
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
     * This is the config how much the hardness can max be scaled to.
     * Use this to increase the max brush hardness.
     *
     * **Default:** 1f
     *
     * @see [minimumHardness] to set the minimum hardness
     */
    var maximumHardness: Float by SettingsProperty(
        1f,
        Float::class.javaObjectType,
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
     * This is the config how much the hardness can min be scaled to.
     *
     * **Default:** 0.01f
     *
     * @see [maximumHardness] to set the maximum hardness
     */
    var minimumHardness: Float by SettingsProperty(
        0.01f,
        Float::class.javaObjectType,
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
     * This is the config how much the brush size can maximum be scaled to.
     * Use this to increase the max brush size.
     *
     * **Default:** 0.125f
     *
     * @see [minimumSize] to set the minimum brush size
     */
    var maximumSize: Float by SettingsProperty(
        1f / 8f,
        Float::class.javaObjectType,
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
     * This is the config how much the brush size can minimum be scaled to.
     *
     * **Default:** 0f
     *
     * @see [maximumSize] to set the maximum brush size
     */
    var minimumSize: Float by SettingsProperty(
        0f,
        Float::class.javaObjectType,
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
     * *Default:* 7 items
     */
    val quickOptionListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // The numbers passed to z, ToggleOption and t (7, 6, 3, 2) look like option ids; they
            // must stay distinct within this list so each button can be told apart.
            add(QuickOptionItem(
                7,
                R.string.pesdk_brush_button_delete,
                ImageSource.create(R.drawable.imgly_icon_delete)
            ))
            // B takes 48 as its only argument; A() entries appear twice below, splitting the quick
            // options into groups around the bring-to-front toggle.
            add(ActionItem(48))
            add(SpacerItem())
            add(ToggleOption(
                6,
                R.string.pesdk_brush_button_bringToFront,
                ImageSource.create(R.drawable.imgly_icon_to_front)
            ))
            add(SpacerItem())
            // Undo and redo are built from a drawable resource alone, with no title string, unlike
            // the other items.
            add(ToggleOptionItem(
                3,
                R.drawable.imgly_icon_undo
            ))
            add(ToggleOptionItem(
                2,
                R.drawable.imgly_icon_redo
            ))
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
     * This is the setting for options items.
     *
     * *Default:* 3 items
     */
    val optionListSetting = SettingsProperty(
        DataSourceArrayList<Any>().apply {
            // e() comes first and takes no arguments, so it sits ahead of the size and hardness
            // options.
            add(e())
            // Id 1 selects brush size; its range is bounded by minimumSize and maximumSize.
            add(OptionItem(
                1,
                R.string.pesdk_brush_button_size,
                ImageSource.create(R.drawable.imgly_icon_option_align_resize)
            ))
            // Id 5 selects hardness; its range is bounded by minimumHardness and maximumHardness,
            // 0.01f to 1f by default.
            add(OptionItem(
                5,
                R.string.pesdk_brush_button_hardness,
                ImageSource.create(R.drawable.imgly_icon_option_hardness)
            ))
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
     * This is the list of colors to chose from.
     *
     * @see colorListSetting
     */
    val colorList by colorListSetting

    /**
     * This is the setting for quick options items.
     */
    val quickOptionList by quickOptionListSetting

    /**
     * This is the setting for options items.
     */
    val optionList by optionListSetting

    companion object {
        /**
         * The public creator of this class for putExtra or bundle settings.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigBrush> = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(source: Parcel): UiConfigBrush = UiConfigBrush(source)

            override fun newArray(size: Int): Array<UiConfigBrush?> = arrayOfNulls(size)
        }
    }
}
