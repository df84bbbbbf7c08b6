/*
 * Lays out a text row that gives a strip of its width to a side image. imageWidth is zero without
 * secondImage, and getTextFrame narrows the text frame by it on the side named by imagePosition.
 * drawBackground paints both images over the row's own background before the text is drawn.
 */
package ly.img.android.pesdk.backend.text_design.model.row.image

import android.graphics.Canvas
import android.graphics.Paint
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.model.config.TextDesignAttributes
import ly.img.android.pesdk.backend.text_design.model.row.defaults.TextRow
import ly.img.android.pesdk.backend.text_design.type.Words
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyColor
import ly.img.android.pesdk.kotlin_extension.drawImage

/**
 * A text row with decorative images: [firstImage] drawn behind the whole row, [secondImage] in a
 * square beside the text at [imagePosition] ([IMAGE_WIDTH] of the row width); the text fills the
 * rest of the width. Both images are drawn in the text colour.
 */
class TextDesignRowImage(
    words: Words,
    rowSize: Float,
    attributes: TextDesignAttributes
) : TextRow(words, rowSize, attributes) {

    enum class ImagePosition {
        left,
        right
    }

    var firstImage: ImageSource? = null
    var secondImage: ImageSource? = null
    var imagePosition = ImagePosition.left

    /**
     * A row 500 wide reserves 100 for the image; without secondImage the text keeps the full
     * width.
     */
    private val imageWidth: Float
        get() = if (secondImage == null) 0f else size.width * IMAGE_WIDTH

    override fun getTextFrame(): MultiRect {
        // A pooled copy of the frame, so the row's own frame is not moved.
        return MultiRect.obtainCopy(getFrame()).also {
            if (imagePosition == ImagePosition.left) it.left = it.left + imageWidth
            else it.right = it.right - imageWidth
        }
    }

    override fun drawBackground(canvas: Canvas) {
        // The row's own background goes first, so the images lie over it.
        super.drawBackground(canvas)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            applyColor(attributes.textColor)
        }
        firstImage?.let { canvas.drawImage(it, getFrame(), paint, ImageDrawMode.CENTER, null) }
        secondImage?.let {
            // The image box is imageWidth wide and at most as high as the row, centred vertically.
            // Width 500 and height 150 give a 100 by 100 box at top 25; height 60 gives a 100 by
            // 60 box at top 0.
            val side = minOf(imageWidth, size.height)
            val left = if (imagePosition == ImagePosition.left) 0f else size.width - imageWidth
            val top = (size.height - side) / 2f
            canvas.drawImage(it, MultiRect.obtainWithBounds(left, top, left + imageWidth, top + side), paint, ImageDrawMode.CENTER, null)
        }
    }

    companion object {
        /** Part of the row width taken by [secondImage]. */
        const val IMAGE_WIDTH = 0.2f
    }
}
