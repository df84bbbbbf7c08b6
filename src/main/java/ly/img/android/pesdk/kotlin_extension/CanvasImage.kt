/*
 * Canvas and Paint helpers for drawing image sources. drawImage asks the source for a bitmap at
 * the rect's size, rounded up to whole pixels. It then draws that bitmap either stretched over the
 * whole rect or scaled to fit inside it and centred. applyColor tints with a SRC_IN colour filter,
 * which keeps the alpha of what is drawn and replaces its colour with the given one.
 */
package ly.img.android.pesdk.kotlin_extension

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Draws [image] into [rect] as [mode] says, with [paint]; [srcBounds] is the part of the image to
 * draw, null for the whole image. The image is read at the size it is drawn at.
 */
fun Canvas.drawImage(image: ImageSource, rect: RectF, paint: Paint, mode: ImageDrawMode, srcBounds: Rect?) {
    // An empty or inverted rect draws nothing.
    if (rect.width() <= 0f || rect.height() <= 0f) return
    val bitmap = image.getBitmap(Math.ceil(rect.width().toDouble()).toInt(), Math.ceil(rect.height().toDouble()).toInt()) ?: return
    val src = srcBounds ?: Rect(0, 0, bitmap.width, bitmap.height)
    val dst = RectF(rect)
    if (mode == ImageDrawMode.CENTER && src.width() > 0 && src.height() > 0) {
        // Worked: a 200x100 src in a 100x100 rect gives scale min(0.5, 1) = 0.5, so dst is 100x50,
        // centred vertically in the rect.
        val scale = Math.min(rect.width() / src.width(), rect.height() / src.height())
        val w = src.width() * scale
        val h = src.height() * scale
        dst.set(rect.centerX() - w / 2f, rect.centerY() - h / 2f, rect.centerX() + w / 2f, rect.centerY() + h / 2f)
    }
    drawBitmap(bitmap, src, dst, paint)
}

/** Tints what [this] paint draws in [color] (the images of the text designs are shapes in white). */
fun Paint.applyColor(@ColorInt color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}
