package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.Keep

import kotlin.jvm.JvmField
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * CoverDecoder decodes the given [AudioSource]
 * by using [AudioSource.fetchMetadata] to get the cover
 */
@Keep
open class AudioCoverDecoder(context: Context, private val source: AudioSource) : RasterDecoder() {

    /**
     * The slice and sample size are ignored, so the full cover is returned however much was
     * requested.
     */
    override fun decodeAsBitmap(slice: MultiRect?, sampleSize: Int): Bitmap? {
        return source.fetchMetadata().cover
    }

    /**
     * A source without a cover reports ImageSize.EMPTY instead of failing, so callers must handle
     * a zero size.
     */
    override fun decodeSize(): ImageSize {
        return source.fetchMetadata().cover?.let { ImageSize(it.width, it.height, 0) }
                ?: ImageSize.EMPTY
    }

    private var uiDensity = context.resources.displayMetrics.density

    override fun getDrawable(): Drawable {
        // Density is read once at construction, so a 64 dp drawable at density 2.0 requests a 128
        // x 128 bitmap.
        return BitmapDrawable(resources, getBitmap((DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(),
                (DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(), true, null))
    }

    companion object {

        /**
         * The size of the decoded [BitmapDrawable] in dp (both for width and height).
         * The bitmap is square and resized according to the display density.
         *
         * 64dp x 64dp (display density 1.0--> 64px, 0.75 --> 48px, 2.0 --> 128px)
         */
        @JvmField
        var DRAWABLE_SIZE_IN_DP = 64
    }
}
