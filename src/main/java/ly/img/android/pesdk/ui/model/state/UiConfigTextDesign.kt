/*
 * Holds the default configuration of the text design tool as settings properties: the quick option
 * bar, the list of selectable text designs, the options shown for a design, a color palette, and
 * nullable defaults for text color and layout id. Each value is read by passing the matching
 * KProperty from the properties array to SettingsProperty.getValue, so the order of that array
 * ties each accessor to its property. After the base onCreate runs, the option list is trimmed for
 * every product except VESDK. Instances are rebuilt from a Parcel through CREATOR, and hasChanges
 * always reports false.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignAbrilFatface
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBanderoles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCenteredMarker
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignOstrich
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignPermanentMarker
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRandomMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.TextDesignUltra
import ly.img.android.pesdk.ui.panels.item.SpacerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.NoneOption
import ly.img.android.pesdk.ui.panels.item.TextDesignToggleItem
import ly.img.android.pesdk.ui.panels.item.TextDesignItem
import ly.img.android.pesdk.ui.panels.item.ImageOptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignQuickOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import kotlin.reflect.KProperty

/**
 * This is the text design tool configuration class
 */
open class UiConfigTextDesign : ImglySettings {

    /**
     * The index order is relied on: 0 quick options, 1 text designs, 2 options, 3 colors, 4
     * default color, 5 default layout. onCreate reads index 2 and the two typed getters read 1 and
     * 3, so reordering or inserting entries here changes which property each getValue call
     * receives.
     */
    private val properties = arrayOf<KProperty<*>>(
        ::quickOptionList,
        ::textDesignList,
        ::optionList,
        ::colorListValue,
        ::defaultTextColorValue,
        ::defaultLayoutIdValue
    )

    /**
     * The quick option items. You can add or remove items from that list.
     */
    val quickOptionList = ImglySettings.SettingsProperty(
        DataSourceArrayList<AbstractItem>().apply {
            // Quick option bar in insertion order: two quick option items built with 5 and 2, a
            // spacer, the invert toggle, bring-to-front, a second spacer, then the undo (3) and
            // redo (4) toggles.
            add(TextDesignQuickOptionItem(5))
            add(TextDesignQuickOptionItem(2))
            add(SpacerItem())
            // The toggle built with 0 gets one icon for its enabled state and another for its
            // disabled state, and it starts with inverted set to false.
            add(TextDesignToggleItem(0).apply {
                enabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_enabled)
                disabledIcon = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_disabled)
                inverted = false
            })
            // The bring-to-front toggle is the only entry here that uses a string resource as its
            // label instead of an icon.
            add(ToggleOption(1, R.string.pesdk_textDesign_button_bringToFront, 0))
            add(SpacerItem())
            add(ToggleOptionItem(3, R.drawable.imgly_icon_undo))
            add(ToggleOptionItem(4, R.drawable.imgly_icon_redo))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the list of text designs to choose from.
     */
    val textDesignList = ImglySettings.SettingsProperty(
        DataSourceIdItemList<TextDesignItem>().apply {
            // each entry first reads the font list of its layout class
            TextDesignBlocks.defaultFonts
            // Each add appends one design with its id string, a title resource and an icon, and
            // the list keeps that order. The font list read on the line before is a statement
            // whose value is thrown away, so only any side effect of reading it happens.
            add(
                TextDesignItem(
                    "imgly_text_design_blocks",
                    R.string.pesdk_textDesign_asset_blocks,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks)
                )
            )
            // The id string alone names the entry. No font list value is passed into a
            // TextDesignItem here.
            TextDesignRotated.defaultFonts
            add(
                TextDesignItem(
                    "imgly_text_design_rotated",
                    R.string.pesdk_textDesign_asset_rotated,
                    ImageSource.create(R.drawable.imgly_icon_text_design_rotated)
                )
            )
            TextDesignBlocksLight.blocksLightFonts
            add(
                TextDesignItem(
                    "imgly_text_design_blocks_light",
                    R.string.pesdk_textDesign_asset_blocksLight,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)
                )
            )
            TextDesignEqualWidth.defaultFonts
            add(
                TextDesignItem(
                    "imgly_text_design_equal_width",
                    R.string.pesdk_textDesign_asset_equalWidth,
                    ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)
                )
            )
            TextDesignMasked.defaultFonts
            add(
                TextDesignItem(
                    "imgly_text_design_masked",
                    R.string.pesdk_textDesign_asset_masked,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked)
                )
            )
            // The pairing between a font read and the entry after it is by position only. Here the
            // TextDesignBanderoles read comes before the entry with the celebrate id.
            TextDesignBanderoles.banderoleFonts
            add(
                TextDesignItem("imgly_text_design_celebrate", R.string.pesdk_textDesign_asset_celebrate,
                    ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)
                )
            )
            TextDesignSunshine.defaultFonts
            add(
                TextDesignItem(
                    "imgly_text_design_sunshine", R.string.pesdk_textDesign_asset_sunshine,
                    ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)
                )
            )
            TextDesignMaskedBadge.defaultFonts
            add(
                TextDesignItem(
                    "imgly_text_design_masked_badge", R.string.pesdk_textDesign_asset_maskedBadge,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)
                )
            )
            // The TextDesignOstrich read comes before the blocks_condensed id. The id does not
            // repeat the layout class name.
            TextDesignOstrich.ostrichFonts
            add(
                TextDesignItem(
                    "imgly_text_design_blocks_condensed", R.string.pesdk_textDesign_asset_blocksCondensed,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)
                )
            )
            TextDesignCelebrateSimple.fontNames
            add(
                TextDesignItem(
                    "imgly_text_design_celebrate_simple", R.string.pesdk_textDesign_asset_celebrateSimple,
                    ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)
                )
            )
            // The TextDesignUltra read comes before the equal_width_fat entry.
            TextDesignUltra.ultraFonts
            add(
                TextDesignItem(
                    "imgly_text_design_equal_width_fat", R.string.pesdk_textDesign_asset_equalWidthFat,
                    ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)
                )
            )
            // The TextDesignCenteredMarker read comes before the watercolor entry.
            TextDesignCenteredMarker.permanentMarkerCookieFonts
            add(
                TextDesignItem(
                    "imgly_text_design_watercolor", R.string.pesdk_textDesign_asset_watercolor,
                    ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)
                )
            )
            TextDesignParticles.defaultFonts2
            add(
                TextDesignItem(
                    "imgly_text_design_particles", R.string.pesdk_textDesign_asset_particles,
                    ImageSource.create(R.drawable.imgly_icon_text_design_particles)
                )
            )
            // The TextDesignRandomMasked read comes before the masked_speech_bubble entry.
            TextDesignRandomMasked.robotoFonts
            add(
                TextDesignItem(
                    "imgly_text_design_masked_speech_bubble", R.string.pesdk_textDesign_asset_maskedSpeechBubble,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)
                )
            )
            TextDesignPermanentMarker.permanentMarkerFonts
            add(
                TextDesignItem(
                    "imgly_text_design_masked_speech_bubble_comic", R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)
                )
            )
            // This is the last of the sixteen designs added to the list.
            TextDesignAbrilFatface.abrilFonts
            add(
                TextDesignItem("imgly_text_design_multiline", R.string.pesdk_textDesign_asset_multiline,
                    ImageSource.create(R.drawable.imgly_icon_text_design_multiline)
                )
            )
        },
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The option list defines what options are shown for a text design.
     */
    val optionList = ImglySettings.SettingsProperty(
        DataSourceArrayList<OptionItem>().apply {
            // The duration option is built with 8, the same number that onCreate filters on. For
            // products other than VESDK it is removed once settings are created.
            add(ImageOptionItem(8, R.string.pesdk_textDesign_button_duration,
                ImageSource.create(R.drawable.imgly_icon_option_sprite_duration)
            ))
            // NoneOption(-1) takes -1 (a colour) rather than an option id, so it never matches the id 8 filter in
            // onCreate.
            add(NoneOption(-1))
            // The layout option is built with 7. It is not affected by the filter in onCreate.
            add(ImageOptionItem(7, R.string.pesdk_textDesign_button_layout,
                ImageSource.create(R.drawable.imgly_icon_option_text_design_layout)
            ))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The text design tool provides a color list which can be edited via this property.
     */
    @JvmField
    val colorListValue = ImglySettings.SettingsProperty(
        DataSourceArrayList<AbstractItem>().apply {
            // This palette holds fifteen named colors, each pairing a title resource with a
            // ColorConfig built from a packed int. The order here is the order of the palette
            // list.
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
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the default color of the text
     */
    val defaultTextColorValue = ImglySettings.SettingsProperty<Int?>(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the default layout of the text
     */
    val defaultLayoutIdValue = ImglySettings.SettingsProperty<String?>(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The no-argument form delegates to the Parcel constructor with null, so both paths go through
     * the same base constructor.
     */
    constructor() : this(null)
    /**
     * CREATOR uses this constructor to restore an instance from a Parcel.
     */
    constructor(parcel: Parcel?) : super(parcel)


    /**
     * This method is final, so subclasses cannot skip the trimming. The base onCreate runs first,
     * before the option list value is read.
     */
    final override fun onCreate() {
        super.onCreate()
        // Only VESDK keeps the options of type 8. Every other product loses them. With the default
        // list, the duration entry built with 8 is the one affected.
        if (getProduct() != IMGLYProduct.VESDK) {
            // The cast is unchecked because getValue returns the stored value untyped. removeAll
            // with a predicate changes that list in place instead of building a new one.
            @Suppress("UNCHECKED_CAST")
            (optionList.getValue(this, properties[2]) as DataSourceArrayList<OptionItem>).removeAll { it.type == 8 }
        }
    }

    /**
     * This is fixed at false no matter how any list is edited, so this settings object never
     * reports itself as changed.
     */
    final override val hasChanges: Boolean
        get() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(parcel: Parcel): UiConfigTextDesign {
                return UiConfigTextDesign(parcel)
            }

            // This returns an array of nulls of the requested size, as Parcelable.Creator expects
            // for typed array allocation.
            override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is the typed accessor for the palette through properties[3]. The unchecked cast only
     * holds while the stored value is still a DataSourceArrayList.
     */
    @Suppress("UNCHECKED_CAST")
    fun getColorListValue(): DataSourceArrayList<AbstractItem> =
        colorListValue.getValue(this, properties[3]) as DataSourceArrayList<AbstractItem>

    /**
     * This is the typed accessor for the design list through properties[1]. The cast expects the
     * stored value to still be a DataSourceIdItemList.
     */
    @Suppress("UNCHECKED_CAST")
    fun getTextDesignList(): DataSourceIdItemList<TextDesignItem> =
        textDesignList.getValue(this, properties[1]) as DataSourceIdItemList<TextDesignItem>
}
