/*
 * Holds the sticker tool's UI settings as four list properties, each delegated to
 * ImglySettings.SettingsProperty with a default list built in place. The class can be built empty
 * or from a Parcel, and CREATOR rebuilds it from a Parcel. When the settings are created, onCreate
 * trims the option list according to the product returned by getProduct().
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOptionItem
import ly.img.android.pesdk.ui.panels.item.StickerOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.b
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.h
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.QuickOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Settings for sticker ui
 */
open class UiConfigSticker
/**
 * JvmOverloads also gives Java callers a no-argument constructor, which passes a null parcel to
 * ImglySettings. CREATOR instead passes the parcel it receives.
 */
@JvmOverloads
constructor(parcel: Parcel? = null)
    : ImglySettings(parcel) {

    // Defaults to an empty list. Unlike the other three lists, this property is given no entries
    // here.
    val stickerListsValue: DataSourceIdItemList<AbstractIdItem> by ImglySettings.SettingsProperty(
            DataSourceIdItemList<AbstractIdItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    // The add calls below set the list's order. The default holds nine entries, each identified by
    // the integer it is built with. onCreate may remove the entry built with 16.
    val optionList: DataSourceArrayList<OptionItem> by ImglySettings.SettingsProperty(
            DataSourceArrayList<OptionItem>().apply {
                add(StickerOptionItem(16))
                add(StickerOptionItem(14))
                add(StickerOptionItem(13))
                // The flag is set inside apply, so the entry already has it when it is added to
                // the list.
                add(b(
                        15,
                        R.string.pesdk_sticker_button_remove_bg,
                        ImageSource.create(R.drawable.imgly_icon_option_bgremoval),
                        R.layout.imgly_list_item_activatable_option
                ).apply { g = false }
                )
                add(StickerColorOptionItem(2))
                add(StickerColorOptionItem(1))
                add(StickerOptionItem(12))
                add(StickerOptionItem(10))
                add(StickerOptionItem(11))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    // Eight default entries. The two SpacerItem entries split the list into three groups: add and
    // delete, flip and bring-to-front, and undo and redo.
    val quickOptionList: DataSourceArrayList<AbstractItem> by ImglySettings.SettingsProperty(
            DataSourceArrayList<AbstractItem>().apply {
                add(QuickOptionItem(
                        0,
                        R.string.pesdk_sticker_button_add,
                        ImageSource.create(R.drawable.imgly_icon_add)))
                add(QuickOptionItem(
                        7,
                        R.string.pesdk_sticker_button_delete,
                        ImageSource.create(R.drawable.imgly_icon_delete)))

                // First spacer, between the add/delete pair and the flip/bring-to-front pair.
                add(SpacerItem())

                add(QuickOptionItem(
                        3,
                        R.string.pesdk_sticker_button_flipH,
                        ImageSource.create(R.drawable.imgly_icon_horizontal_flip)))

                add(ToggleOption(
                        6,
                        R.string.pesdk_sticker_button_bringToFront,
                        ImageSource.create(R.drawable.imgly_icon_to_front)))

                // Second spacer, which puts undo and redo in their own group at the end.
                add(SpacerItem())

                // These two entries get only an id and a drawable, with no title string, unlike
                // the QuickOptionItem and ToggleOption entries above.
                add(ToggleOptionItem(9, R.drawable.imgly_icon_undo))
                add(ToggleOptionItem(8, R.drawable.imgly_icon_redo))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )


    // Seventeen default entries: one h() entry first, then sixteen ColorItem2 entries. Each
    // ColorItem2 pairs a title string resource with a ColorConfig built from a packed integer
    // color value.
    val stickerColorList: DataSourceArrayList<AbstractItem> by ImglySettings.SettingsProperty(
            DataSourceArrayList<AbstractItem>().apply {
                add(h())
                // Each color entry is built with the fully qualified ColorConfig name, because
                // that class is not imported at the top of the file.
                add(ColorItem2(R.string.pesdk_common_title_transparentColor, ly.img.android.pesdk.backend.model.config.ColorConfig(0)))
                add(ColorItem2(R.string.pesdk_common_title_whiteColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-1)))
                add(ColorItem2(R.string.pesdk_common_title_grayColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-8553091)))
                add(ColorItem2(R.string.pesdk_common_title_blackColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-16777216)))

                add(ColorItem2(R.string.pesdk_common_title_lightBlueColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-10040065)))
                add(ColorItem2(R.string.pesdk_common_title_blueColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-10057985)))
                add(ColorItem2(R.string.pesdk_common_title_purpleColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-7969025)))
                add(ColorItem2(R.string.pesdk_common_title_orchidColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-4364317)))
                add(ColorItem2(R.string.pesdk_common_title_pinkColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-39477)))
                add(ColorItem2(R.string.pesdk_common_title_redColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-1617840)))
                add(ColorItem2(R.string.pesdk_common_title_orangeColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-882603)))
                add(ColorItem2(R.string.pesdk_common_title_goldColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-78746)))
                add(ColorItem2(R.string.pesdk_common_title_yellowColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-2205)))
                add(ColorItem2(R.string.pesdk_common_title_oliveColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-3408027)))
                add(ColorItem2(R.string.pesdk_common_title_greenColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-6492266)))
                add(ColorItem2(R.string.pesdk_common_title_aquamarinColor, ly.img.android.pesdk.backend.model.config.ColorConfig(-11206678)))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    // super.onCreate() runs first, then the product check. The option list is only trimmed after
    // the base setup.
    override fun onCreate() {
        super.onCreate()

        if (getProduct() != IMGLYProduct.VESDK) {
            // removeAll drops every entry whose type is 16, so duplicates would go too. With the
            // default nine options, a product other than VESDK keeps eight, because the first
            // entry is removed. For VESDK the list stays as built.
            optionList.removeAll { it.type == 16 }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            // Passes the parcel to the primary constructor, so the settings are restored through
            // ImglySettings(parcel).
            override fun createFromParcel(source: Parcel): UiConfigSticker = UiConfigSticker(source)

            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // expects.
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}
