package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.ui.panels.item.A
import ly.img.android.pesdk.ui.panels.item.F
import ly.img.android.pesdk.ui.panels.item.G
import ly.img.android.pesdk.ui.panels.item.H
import ly.img.android.pesdk.ui.panels.item.I
import ly.img.android.pesdk.ui.panels.item.J
import ly.img.android.pesdk.ui.panels.item.K
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.g
import ly.img.android.pesdk.ui.panels.item.w
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList
import kotlin.reflect.KProperty

/**
 * This is the text design tool configuration class
 */
open class UiConfigTextDesign : ImglySettings {

    /**
     * The order is fixed: each delegate is read with the entry at its index, so properties[2] must
     * stay optionList and properties[3] colorListValue.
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
    val quickOptionList = ImglySettings.c(
        DataSourceArrayList<g>().apply {
            add(K(5))
            add(K(2))
            add(A())
            // The inverted toggle gets separate enabled and disabled icons and starts with g set
            // to false.
            add(H(0).apply {
                e = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_enabled)
                f = ImageSource.create(R.drawable.imgly_icon_option_text_design_inverted_disabled)
                g = false
            })
            // Ids 3 and 4 below, and 1 here, are the ids these items are created with; two items
            // sharing an id cannot be told apart by id.
            add(ToggleOption(1, R.string.pesdk_textDesign_button_bringToFront, 0))
            add(A())
            add(ly.img.android.pesdk.ui.panels.item.t(3, R.drawable.imgly_icon_undo))
            add(ly.img.android.pesdk.ui.panels.item.t(4, R.drawable.imgly_icon_redo))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the list of text designs to choose from.
     */
    val textDesignList = ImglySettings.c(
        DataSourceIdItemList<I>().apply {
            // each entry first reads the font list of its layout class
            TextDesignBlocks.p
            add(
                I(
                    "imgly_text_design_blocks",
                    R.string.pesdk_textDesign_asset_blocks,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks)
                )
            )
            // Each bare member read before an add only touches the layout class, so that class is
            // loaded before its entry is listed; moving or dropping it changes when that happens.
            TextDesignRotated.l
            add(
                I(
                    "imgly_text_design_rotated",
                    R.string.pesdk_textDesign_asset_rotated,
                    ImageSource.create(R.drawable.imgly_icon_text_design_rotated)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.b.r
            add(
                I(
                    "imgly_text_design_blocks_light",
                    R.string.pesdk_textDesign_asset_blocksLight,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks_light)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.d.m
            add(
                I(
                    "imgly_text_design_equal_width",
                    R.string.pesdk_textDesign_asset_equalWidth,
                    ImageSource.create(R.drawable.imgly_icon_text_design_equal_width)
                )
            )
            TextDesignMasked.m
            add(
                I(
                    "imgly_text_design_masked",
                    R.string.pesdk_textDesign_asset_masked,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.c.r
            add(
                I("imgly_text_design_celebrate", R.string.pesdk_textDesign_asset_celebrate,
                    ImageSource.create(R.drawable.imgly_icon_text_design_celebrate)
                )
            )
            TextDesignSunshine.q
            add(
                I(
                    "imgly_text_design_sunshine", R.string.pesdk_textDesign_asset_sunshine,
                    ImageSource.create(R.drawable.imgly_icon_text_design_sunshine)
                )
            )
            TextDesignMaskedBadge.q
            add(
                I(
                    "imgly_text_design_masked_badge", R.string.pesdk_textDesign_asset_maskedBadge,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_badge)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.a.s
            add(
                I(
                    "imgly_text_design_blocks_condensed", R.string.pesdk_textDesign_asset_blocksCondensed,
                    ImageSource.create(R.drawable.imgly_icon_text_design_blocks_condensed)
                )
            )
            TextDesignCelebrateSimple.w
            add(
                I(
                    "imgly_text_design_celebrate_simple", R.string.pesdk_textDesign_asset_celebrateSimple,
                    ImageSource.create(R.drawable.imgly_icon_text_design_celebrate_simple)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.e.n
            add(
                I(
                    "imgly_text_design_equal_width_fat", R.string.pesdk_textDesign_asset_equalWidthFat,
                    ImageSource.create(R.drawable.imgly_icon_text_design_equal_width_fat)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.i.s
            add(
                I(
                    "imgly_text_design_watercolor", R.string.pesdk_textDesign_asset_watercolor,
                    ImageSource.create(R.drawable.imgly_icon_text_design_watercolor)
                )
            )
            TextDesignParticles.y
            add(
                I(
                    "imgly_text_design_particles", R.string.pesdk_textDesign_asset_particles,
                    ImageSource.create(R.drawable.imgly_icon_text_design_particles)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.f.q
            add(
                I(
                    "imgly_text_design_masked_speech_bubble", R.string.pesdk_textDesign_asset_maskedSpeechBubble,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.g.s
            add(
                I(
                    "imgly_text_design_masked_speech_bubble_comic", R.string.pesdk_textDesign_asset_maskedSpeechBubbleComic,
                    ImageSource.create(R.drawable.imgly_icon_text_design_masked_speech_bubble_comic)
                )
            )
            ly.img.android.pesdk.backend.text_design.layout.h.o
            add(
                I("imgly_text_design_multiline", R.string.pesdk_textDesign_asset_multiline,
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
    val optionList = ImglySettings.c(
        DataSourceArrayList<w>().apply {
            // Id 8 is the duration option; onCreate removes every item with d equal to 8 unless
            // the product is VESDK.
            add(J(8, R.string.pesdk_textDesign_button_duration,
                ImageSource.create(R.drawable.imgly_icon_option_sprite_duration)
            ))
            // G(-1) takes -1 rather than an option id, so it never matches the id 8 filter in
            // onCreate.
            add(G(-1))
            add(J(7, R.string.pesdk_textDesign_button_layout,
                ImageSource.create(R.drawable.imgly_icon_option_text_design_layout)
            ))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The text design tool provides a color list which can be edited via this property.
     */
    val colorListValue = ImglySettings.c(
        DataSourceArrayList<g>().apply {
            // Colors are packed ARGB ints written as signed values: -1 is 0xFFFFFFFF, opaque
            // white, and -16777216 is 0xFF000000, opaque black.
            add(F(R.string.pesdk_common_title_whiteColor, ly.img.android.pesdk.backend.model.config.c(-1)))
            add(F(R.string.pesdk_common_title_grayColor, ly.img.android.pesdk.backend.model.config.c(-8553091)))
            add(F(R.string.pesdk_common_title_blackColor, ly.img.android.pesdk.backend.model.config.c(-16777216)))
            add(F(R.string.pesdk_common_title_lightBlueColor, ly.img.android.pesdk.backend.model.config.c(-10040065)))
            add(F(R.string.pesdk_common_title_blueColor, ly.img.android.pesdk.backend.model.config.c(-10057985)))
            add(F(R.string.pesdk_common_title_purpleColor, ly.img.android.pesdk.backend.model.config.c(-7969025)))
            add(F(R.string.pesdk_common_title_orchidColor, ly.img.android.pesdk.backend.model.config.c(-4364317)))
            add(F(R.string.pesdk_common_title_pinkColor, ly.img.android.pesdk.backend.model.config.c(-39477)))
            add(F(R.string.pesdk_common_title_redColor, ly.img.android.pesdk.backend.model.config.c(-1617840)))
            add(F(R.string.pesdk_common_title_orangeColor, ly.img.android.pesdk.backend.model.config.c(-882603)))
            add(F(R.string.pesdk_common_title_goldColor, ly.img.android.pesdk.backend.model.config.c(-78746)))
            add(F(R.string.pesdk_common_title_yellowColor, ly.img.android.pesdk.backend.model.config.c(-2205)))
            add(F(R.string.pesdk_common_title_oliveColor, ly.img.android.pesdk.backend.model.config.c(-3408027)))
            add(F(R.string.pesdk_common_title_greenColor, ly.img.android.pesdk.backend.model.config.c(-6492266)))
            add(F(R.string.pesdk_common_title_aquamarinColor, ly.img.android.pesdk.backend.model.config.c(-11206678)))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the default color of the text
     */
    val defaultTextColorValue = ImglySettings.c(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * You can set the default layout of the text
     */
    val defaultLayoutIdValue = ImglySettings.c(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * A null parcel makes a fresh instance that keeps the defaults declared above.
     */
    constructor() : this(null)
    constructor(parcel: Parcel?) : super(parcel)


    /**
     * super.onCreate runs first so optionList is set up before it is filtered; the removal works
     * on the live list, so it changes the stored value.
     */
    final override fun onCreate() {
        super.onCreate()
        // Outside VESDK the duration option is dropped, while the rest of optionList keeps its
        // order.
        if (C0() != IMGLYProduct.VESDK) {
            @Suppress("UNCHECKED_CAST")
            (optionList.a(this, properties[2]) as DataSourceArrayList<w>).removeAll { it.d == 8 }
        }
    }

    /**
     * This override always returns false for this configuration.
     */
    final override fun t(): Boolean {
        return false
    }

    companion object {
        /**
         * Android reads the CREATOR field by reflection when unparcelling, so it must stay a
         * static field, which JvmField gives it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTextDesign> = object : Parcelable.Creator<UiConfigTextDesign> {
            override fun createFromParcel(parcel: Parcel): UiConfigTextDesign {
                return UiConfigTextDesign(parcel)
            }

            override fun newArray(size: Int): Array<UiConfigTextDesign?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The cast is unchecked because the stored value only has the type given to ImglySettings.c,
     * DataSourceArrayList, and loses its element type.
     */
    @Suppress("UNCHECKED_CAST")
    fun getColorListValue(): DataSourceArrayList<g> =
        colorListValue.a(this, properties[3]) as DataSourceArrayList<g>

    @Suppress("UNCHECKED_CAST")
    fun getTextDesignList(): DataSourceIdItemList<I> =
        textDesignList.a(this, properties[1]) as DataSourceIdItemList<I>
}
