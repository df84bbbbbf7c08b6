/*
 * Builds rows set inside mask images. Each row takes one of the eight masks in Mask.all from a
 * seeded picker in randomPool. The mask's fractional insets are scaled to the row width, and the
 * row gets the mask's colour rule and its visibility. Subclasses decide whether masks show by
 * overriding isMasked. The badge masks are defined here but are never picked by this class.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.ArrayRandom
import ly.img.android.pesdk.backend.random.addToPool
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.model.row.masked.MaskedRow
import ly.img.android.pesdk.backend.text_design.type.Words

/**
 * Text on mask images: each row is set inside a mask picked at random (seeded) from [Mask]; with
 * [isMasked] the mask is shown around the text.
 */
open class TextDesignMasked : TextDesign {

    /** Picks the mask of each row. */
    protected val maskRandom = ArrayRandom { Mask.all }.addToPool(randomPool)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * No fields beyond the base design's are parcelled, so this constructor only forwards.
     */
    constructor(parcel: Parcel) : super(parcel)

    /** Whether the rows show their mask. */
    open fun isMasked(): Boolean = true

    override fun createRow(words: Words, rowIndex: Int, maxWidth: Float, attr: TextDesignAttributes): TextDesignRow {
        val mask = maskRandom.pick()
        // The insets become row units: MASK_O (0.2 across, 0.05 down) on a row 1000 wide gives 200
        // left and right and 50 top and bottom.
        return MaskedRow(
            words,
            maxWidth,
            attr,
            mask.image,
            MultiRect.obtainCopy(mask.relativeInsets).apply { scaleBy(maxWidth) },
            mask.area
        ).also {
            it.autoColor = mask.autoColor
            // Read once per row, when the row is made. With false, the row hides its mask but
            // still keeps the mask's insets.
            it.visible = isMasked()
        }
    }

    /**
     * A mask image with the text insets inside it ([relativeInsets], parts of the row width), its
     * [width] as part of the row width, whether the text colour follows the mask ([autoColor]) and
     * the part of the image drawn ([area], null for all).
     */
    class Mask(
        val image: ImageSource,
        val relativeInsets: MultiRect,
        val width: Float,
        val autoColor: Boolean,
        val area: Rect?
    ) {
        companion object {
            /**
             * Every mask made here has width 1, autoColor on and no area, so the whole image is
             * drawn. horizontal sets the left and right insets, vertical the top and bottom ones.
             */
            private fun mask(drawable: Int, horizontal: Float, vertical: Float) = Mask(
                ImageSource.create(drawable),
                MultiRect.obtainPermanent().apply {
                    setTopClamped(vertical)
                    setLeftClamped(horizontal)
                    clampBottom(vertical)
                    setRightClamped(horizontal)
                },
                1f,
                true,
                null
            )

            /**
             * The side insets are fixed fractions of the row width: K, L and P use the narrowest
             * (0.1), O and R the widest (0.2).
             */
            @JvmField val MASK_K = mask(R.drawable.imgly_text_design_asset_mask_k, 0.1f, 0.05f)
            @JvmField val MASK_L = mask(R.drawable.imgly_text_design_asset_mask_l, 0.1f, 0.05f)
            @JvmField val MASK_M = mask(R.drawable.imgly_text_design_asset_mask_m, 0.15f, 0.05f)
            @JvmField val MASK_N = mask(R.drawable.imgly_text_design_asset_mask_n, 0.15f, 0.05f)
            @JvmField val MASK_O = mask(R.drawable.imgly_text_design_asset_mask_o, 0.2f, 0.05f)
            @JvmField val MASK_P = mask(R.drawable.imgly_text_design_asset_mask_p, 0.1f, 0.1f)
            @JvmField val MASK_Q = mask(R.drawable.imgly_text_design_asset_mask_q, 0.15f, 0.1f)
            @JvmField val MASK_R = mask(R.drawable.imgly_text_design_asset_mask_r, 0.2f, 0.1f)

            /** The square badges of TextDesignMaskedBadge (text inside the badge). */
            @JvmField val BADGE_1 = mask(R.drawable.imgly_text_design_asset_badge_01, 0.2f, 0.2f)
            @JvmField val BADGE_2 = mask(R.drawable.imgly_text_design_asset_badge_02, 0.2f, 0.25f)
            @JvmField val BADGE_3 = mask(R.drawable.imgly_text_design_asset_badge_03, 0.15f, 0.2f)
            @JvmField val BADGE_4 = mask(R.drawable.imgly_text_design_asset_badge_04, 0.25f, 0.25f)

            /**
             * Holds only MASK_K to MASK_R, so rows of this class never get a badge.
             */
            @JvmField
            val all = arrayOf(MASK_K, MASK_L, MASK_M, MASK_N, MASK_O, MASK_P, MASK_Q, MASK_R)
        }
    }

    companion object {
        @JvmField
        val defaultFonts = listOf("imgly_font_open_sans_bold", "imgly_font_archivo_black", "imgly_font_permanent_marker")

        /**
         * Android finds this by the field name CREATOR and rebuilds the design through the parcel
         * constructor.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignMasked> {
            override fun createFromParcel(source: Parcel) = TextDesignMasked(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignMasked>(size)
        }
    }
}
