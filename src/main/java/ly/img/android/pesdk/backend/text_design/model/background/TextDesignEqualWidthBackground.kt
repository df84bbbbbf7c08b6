/*
 * Draws a text-design background as up to four images, each stretched into a strip along one edge
 * of the full size, with a thickness equal to that edge's inset times its factor. Instances are
 * built either from explicit factors or from a bit mask that drops images and raises factors, and
 * the companion holds four fixed presets. The shared paint is created on first draw and recoloured
 * on each call. One scratch rect is refilled for every edge, so the edges do not depend on each
 * other's order.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyColor
import ly.img.android.pesdk.kotlin_extension.drawImage

class TextDesignEqualWidthBackground(
  val topImage: ImageSource?,
  val leftImage: ImageSource?,
  val rightImage: ImageSource?,
  val bottomImage: ImageSource?,
  val topFactor: Float,
  val leftFactor: Float,
  val rightFactor: Float,
  val bottomFactor: Float
) : BackgroundRenderer {

  /**
   * Mask bits 0, 1 and 2 drop the top, left and right image, and bits 4, 5 and 6 raise the top,
   * left and right factor from 0.6 to 1. The bottom image and its 0.6 factor are never affected.
   * For example, 0b001100110 sets bits 1, 2, 5 and 6, so left and right are dropped and their
   * factors become 1, while top stays at 0.6.
   */
  constructor(
    topImage: ImageSource?,
    leftImage: ImageSource?,
    rightImage: ImageSource?,
    bottomImage: ImageSource,
    withoutMask: Int
  ) : this(
    if (withoutMask and 0b000001 != 0) null else topImage,
    if (withoutMask and 0b000010 != 0) null else leftImage,
    if (withoutMask and 0b000100 != 0) null else rightImage,
    bottomImage,
    if (withoutMask and 0b010000 != 0) 1F else 0.6F,
    if (withoutMask and 0b100000 != 0) 1F else 0.6F,
    if (withoutMask and 0b1000000 != 0) 1F else 0.6F,
    0.6F
  )

  /**
   * Built on first use without synchronisation and then reused by every draw call of this
   * instance.
   */
  val paint: Lazy<Paint> = lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
    }
  }

  override fun draw(
    canvas: Canvas,
    size: SizeValue,
    relativeInsets: MultiRect,
    color: Int,
    pseudoRandom: SeededRandom
  ) {
    // Every inset is scaled by the width, even top and bottom. So a relative top inset of 0.1 on a
    // 200-wide size becomes 20, and with topFactor 0.8 the top strip is 16 high.
    val insets = MultiRect.obtainCopy(relativeInsets).apply { scaleBy(size.width) }
    val height = size.height
    val rect = MultiRect.obtainWithBounds(0f, 0f, size.width, height)

    // The colour is applied on every draw because the same paint is shared between calls.
    val paint = paint.value.also { it.applyColor(color) }
    val canvasRect = MultiRect.obtain()

    topImage?.let {
      val imageHeight = insets.top * topFactor
      // Each edge starts again from the full rect, so the previous edge's clamp does not carry
      // over.
      canvasRect.copyFrom(rect)
      canvasRect.clampBottom(rect.top + imageHeight)
      canvas.drawImage(it, canvasRect, paint, ImageDrawMode.CENTER, null)
    }

    leftImage?.let {
      val imageWidth = insets.left * leftFactor
      canvasRect.copyFrom(rect)
      canvasRect.setRightClamped(rect.left + imageWidth)
      canvas.drawImage(it, canvasRect, paint, ImageDrawMode.CENTER, null)
    }

    rightImage?.let {
      val imageWidth = insets.right * rightFactor
      canvasRect.copyFrom(rect)
      canvasRect.setLeftClamped(rect.right - imageWidth)
      canvas.drawImage(it, canvasRect, paint, ImageDrawMode.CENTER, null)
    }

    bottomImage?.let {
      val imageHeight = insets.bottom * bottomFactor
      canvasRect.copyFrom(rect)
      canvasRect.setTopClamped(rect.bottom - imageHeight)
      canvas.drawImage(it, canvasRect, paint, ImageDrawMode.CENTER, null)
    }

    insets.recycle()
    canvasRect.recycle()
  }

  companion object {
    val presets = arrayOf(
      // Equal Width 1
      TextDesignEqualWidthBackground(
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_1),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_2),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background1_3),
        0.8f, 0.6f, 0.6f, 0.8f
      ),
      // Equal Width 2
      TextDesignEqualWidthBackground(
        null,
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_1),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background2_2),
        0b010001
      ),
      // Equal Width 3
      TextDesignEqualWidthBackground(
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_1),
        null,
        null,
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background3_2),
        0b001100110
      ),
      // Equal Width 4
      TextDesignEqualWidthBackground(
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_1),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_3),
        ImageSource.create(R.drawable.imgly_xib_image_text_design_equal_width_background4_2),
        0.1f, 0.6f, 0.6f, 0.6f
      )
    )
  }
}
