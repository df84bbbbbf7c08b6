/*
 * Downloads an image, decodes it, and draws it into a transparent square bitmap as a circle with
 * an optional outer ring. It then writes the result as a PNG into the app's cache directory. Sizes
 * arrive in dp and are converted with the screen density. Every failure, from network to colour
 * parsing to disk, becomes a logged null result.
 */
package com.alrolio.nativecomponents.imagecropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/**
 * Makes a round copy of a remote image, with an optional ring around it, as a PNG in the cache.
 */
object ImageCropper {
    private const val TAG = "ImageCropper"

    /**
     * Downloads [remoteImageUrl], scales it to [targetImageSize] dp square, crops it to a circle and
     * draws a [borderWidth] dp ring of [borderColor]. Returns the file's URI, or null on failure.
     */
    fun cropToRound(remoteImageUrl: String, fileName: String, borderColor: String, borderWidth: Int,
                    targetImageSize: Int, context: Context): String? {
        return try {
            // The stream is closed after decoding. Data that does not decode gives null, which
            // returns null without a log entry.
            val source = URL(remoteImageUrl).openStream().use { BitmapFactory.decodeStream(it) } ?: return null
            val density = context.resources.displayMetrics.density
            // The target size is converted from dp to pixels: 48 dp at density 2.75 gives 132 px.
            // It is kept at least 1, because creating a bitmap with zero size throws.
            val size = (targetImageSize * density).toInt().coerceAtLeast(1)
            val border = borderWidth * density
            // A colour string that Color.parseColor cannot read throws, and the catch turns that
            // into null.
            val round = cropToCircle(source, size, border, Color.parseColor(borderColor))
            // ".png" is added unless the name already ends with it. A file with the same name is
            // overwritten.
            val file = File(context.cacheDir, if (fileName.endsWith(".png")) fileName else "$fileName.png")
            // PNG is lossless, so the quality argument has no effect.
            FileOutputStream(file).use { round.compress(Bitmap.CompressFormat.PNG, 100, it) }
            "file://" + file.absolutePath
        } catch (e: Exception) {
            SentryLogcatAdapter.e(TAG, "Failed to crop $remoteImageUrl", e)
            null
        }
    }

    private fun cropToCircle(source: Bitmap, size: Int, border: Float, borderColor: Int): Bitmap {
        // The image is scaled to a square whatever its aspect ratio, so a non-square image is
        // stretched.
        val scaled = Bitmap.createScaledBitmap(source, size, size, true)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val radius = size / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The image circle is inset by the border width, and the ring's stroke is centred half a
        // border further out, so the ring fills the band between them. For size 132 and border
        // 5.5, the image radius is 60.5 and the ring spans 60.5 to 66. The corners outside the
        // circle stay transparent.
        canvas.drawCircle(radius, radius, radius - border, paint)
        if (border > 0) {
            val ring = Paint(Paint.ANTI_ALIAS_FLAG)
            ring.style = Paint.Style.STROKE
            ring.strokeWidth = border
            ring.color = borderColor
            canvas.drawCircle(radius, radius, radius - border / 2f, ring)
        }
        return output
    }
}
