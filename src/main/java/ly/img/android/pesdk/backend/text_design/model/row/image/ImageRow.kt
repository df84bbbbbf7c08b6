/*
 * Draws a single image in place of text. The row has no words, uses the shared default attributes
 * and takes its height from the icon size instead of from measuring. Its one element has an empty
 * string and the text frame, so it still takes part in layout. drawText is replaced by drawing the
 * image into the text frame, either centered or fitted. The companion exposes a fixed set of
 * bundled drawable images as sources.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint

import com.alrolio.android.R

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.TextDesignElement
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextDesignRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyColor
import ly.img.android.pesdk.kotlin_extension.drawImage

class ImageRow(
    rowSize: Float,
    iconSize: Float,
    val image: ImageSource,
    val centered: Boolean
) : TextDesignRow(Words(), rowSize, TextDesignAttributes.DEFAULT) {

    /**
     * Each source is created once, when the companion is initialised, and shared by every row that
     * uses it.
     */
    companion object {
        @JvmField
        val DECORATIVE_01 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_01)
        @JvmField
        val DECORATIVE_02 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_02)
        @JvmField
        val DECORATIVE_05 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_05)
        @JvmField
        val DECORATIVE_06 = ImageSource.create(R.drawable.imgly_text_design_asset_decorative_06)
        @JvmField
        val CELEBRATE_03 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_03)
        @JvmField
        val CELEBRATE_04 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_04)
        @JvmField
        val CELEBRATE_05 = ImageSource.create(R.drawable.imgly_text_design_asset_celebrate_05)
    }

    /**
     * getElements calls this lazily, by which time the init block has set the height, so the
     * element frame is rowSize wide and iconSize high.
     */
    override fun createElements(): ArrayList<TextDesignElement> {
        return arrayListOf(
            TextDesignElement(
                "",
                MultiRect.obtainCopy(getTextFrame()),
                attributes.font)
        )
    }

    /**
     * TextDesignRow starts the height at zero and no text is measured here, so the icon size is
     * the only source of height.
     */
    init {
        size.height = iconSize
    }

    /**
     * super is not called, so the base per-element text drawing never runs for this row. The paint
     * takes the attributes' text colour, which for DEFAULT starts as white.
     */
    override fun drawText(canvas: Canvas) {
        val frame = getTextFrame()

        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.applyColor(attributes.textColor)

        // CENTER is used when centered is set, and FIT otherwise.
        val mode =
            if (centered) ImageDrawMode.CENTER
            else ImageDrawMode.FIT

        // The last argument is null here, where MaskedRow passes its maskBounds.
        canvas.drawImage(
            image,
            frame,
            paint,
            mode,
            null
        )
    }
}
