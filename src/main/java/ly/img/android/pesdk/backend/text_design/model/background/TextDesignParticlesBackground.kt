/*
 * Scatters up to 50 non-overlapping image particles around the text, outside the inner area that
 * the insets leave free. Placement happens in a 1000 by 1000 virtual space: random rects are
 * tried, and any that hit the inner area or an earlier particle are rejected. The accepted frames
 * are then shrunk by TextDesignParticle, scaled to the real size and drawn with a random image and
 * alpha. Every random choice comes from pseudoRandom, so the order of calls decides which value
 * each particle gets.
 */
package ly.img.android.pesdk.backend.text_design.model.background

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.random.SeededRandom
import ly.img.android.pesdk.backend.text_design.model.SizeValue
import ly.img.android.pesdk.kotlin_extension.ImageDrawMode
import ly.img.android.pesdk.kotlin_extension.applyColor
import ly.img.android.pesdk.kotlin_extension.drawImage
import kotlin.math.roundToInt

open class TextDesignParticlesBackground(
  val images: List<ImageSource>,
  withoutMask: Int
) : BackgroundRenderer {

  // Bit 0b10 of the mask selects the smaller particle size
  val particleSize: Float = if (withoutMask and 0b10 != 0) 0.04f else 0.06f

  val particleCount: Int = 50

  val paint by lazy(LazyThreadSafetyMode.NONE) {
    Paint().apply {
      isFilterBitmap = true
      isAntiAlias = true
    }
  }

  final override fun draw(
    canvas: Canvas, size: SizeValue,
    relativeInsets: MultiRect, @ColorInt color: Int,
    pseudoRandom: SeededRandom
  ) {

    // An empty list fails before anything is drawn, since picking an image needs at least one
    // entry.
    if (images.isEmpty()) {
      throw RuntimeException("Images are empty!")
    }

    // Inner area inside the insets; particles are only placed outside of it
    val insets = MultiRect.obtainWithBounds(0f, 0f, 1000f, 1000f)
    val scaledWidth = 1000f
    val scaledHeight = scaledWidth
    // Top and bottom insets are multiplied by width over height because the virtual space is later
    // stretched to the real height.
    insets.setTopClamped(insets.top + (relativeInsets.top * scaledHeight * (size.width / size.height)).roundToInt())
    insets.setLeftClamped(insets.left + (relativeInsets.left * scaledWidth).roundToInt())
    insets.setRightClamped(insets.right - (relativeInsets.right * scaledWidth).roundToInt())
    insets.clampBottom(insets.bottom - (relativeInsets.bottom * scaledHeight * (size.width / size.height)).roundToInt())

    val particleBuffer = ArrayList<TextDesignParticle>()
    // Caps the attempts, so fewer than 50 particles result when free space runs out.
    val maxIterations = 1000
    var iteration = 0
    while (particleBuffer.size < particleCount && iteration < maxIterations) {
      iteration++

      // Create a new rect
      val width = (scaledWidth * particleSize).roundToInt()
      // width and height are half-extents, and the aspect factor makes particles square after
      // scaling. For example, size 0.06 gives 60 units each way, a 120-unit rect that becomes 60
      // pixels on both sides on a 500-wide size.
      val height = ((size.width / size.height) * (scaledWidth * particleSize)).roundToInt()
      // The centre ranges keep the whole rect inside the 0 to 1000 space.
      val centerX = pseudoRandom.nextIntInRange((0 + width)..(scaledWidth.toInt() - width))
      val centerY = pseudoRandom.nextIntInRange((0 + height)..(scaledHeight.toInt() - height))
      val rect = MultiRect.obtainWithBounds(
        (centerX - width).toFloat(),
        (centerY - height).toFloat(),
        (centerX + width).toFloat(),
        (centerY + height).toFloat()
      )

      // Check intersection with the inner area
      if (rect.intersect(insets)) {
        continue
      }

      // Check intersection with other rects
      var collides = false
      for (oldParticle in particleBuffer) {
        if (rect.intersect(oldParticle.frame)) {
          collides = true
          break
        }
      }

      if (!collides) {
        particleBuffer.add(TextDesignParticle(rect))
      }

    }

    // Draw
    paint.applyColor(color)

    canvas.save()
    particleBuffer.forEach { particle ->
      val image = images[pseudoRandom.nextInt(images.size)]
      val alphaRange = pseudoRandom.nextIntInRange((140..230))

      // Setting alpha after applyColor replaces whatever alpha the colour carried.
      paint.alpha = alphaRange

      val contentFrame = particle.getContentFrame()
      contentFrame.scaleBy(size.width / 1000f, size.height / 1000f)
      canvas.drawImage(
        image,
        contentFrame,
        paint,
        ImageDrawMode.FIT,
        null
      )
      contentFrame.recycle()
    }
    canvas.restore()

    return
  }
}
