package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache

import androidx.annotation.Keep

import kotlin.io.use
import kotlin.math.max
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
open class VideoThumbnailDecoder(context: Context, private val source: VideoSource, private val time: Long) : RasterDecoder() {

    override fun decodeAsBitmap(slice: MultiRect?, sampleSize: Int): Bitmap? {
        // The sample size is clamped to at least 1, so 0 or negative values do not divide by zero.
        val _scale = max(sampleSize, 1)
        // All negative times share one cache key of -1.
        val thumbInfo = ThumbInfo(source, if (time < 0) -1 else time)
        val cacheable = slice == null && _scale == 1
        val cachedBitmap = if (cacheable) lruCache[thumbInfo] else null
        return cachedBitmap ?: run {
            // Only a successful full-size, uncropped result is cached, because the cache key
            // does not include slice or scale.
            Decoder.fallbackCrop(generate(size.width / _scale, size.height / _scale), slice, _scale)
                    ?.also {
                        if (cacheable) lruCache.put(thumbInfo, it)
                    }
        }
    }

    private var uiDensity = context.resources.displayMetrics.density

    override fun getDrawable(): Drawable =
            BitmapDrawable(resources, getBitmap(
                    (uiDensity * 64).roundToInt(),
                    (64 * uiDensity).roundToInt(),
                    true, null))

    override fun decodeSize(): ImageSize {
        return source.fetchFormatInfo()?.size ?: ImageSize.EMPTY
    }

    private fun generate(width: Int, height: Int): Bitmap? {
        val msgBack = ThreadUtils.ResultHolder<Bitmap?>()
        VideoThumbnailGenerator.acquire().use {
            // Time is converted from milliseconds to the microseconds the generator expects.
            it.requestThumbnail(source, time * 1000, width, height, callback = { thumbnailForTime ->
                msgBack.value = thumbnailForTime.result
                msgBack.finishFuture.setSignaled(true)
            })
        }

        // Block until the callback has delivered the thumbnail
        // Waiting is skipped when the callback already completed before this point, so no wakeup
        // is missed.
        msgBack.finishFuture.waitForSignal()

        val result = msgBack.value
        // The holder drops its reference so it does not keep the bitmap alive.
        msgBack.value = null // Clear result
        return result
    }

    class ThumbInfo(val source: VideoSource, val time: Long) {
        override fun equals(other: Any?): Boolean {
            // Keys match on source and time, so one video frame is cached once regardless of
            // decoder instance.
            return source == (other as? ThumbInfo)?.source && time == (other as? ThumbInfo)?.time
        }

        override fun hashCode(): Int {
            return source.hashCode() * 31 + time.hashCode()
        }
    }

    companion object {

        /**
         * Lazily created bitmap cache with a max size of 10 MB,
         * counting 4 bytes per pixel of each cached thumbnail.
         */
        private val lruCacheReference = SingletonReference<LruCache<ThumbInfo, Bitmap>> {
            object : LruCache<ThumbInfo, Bitmap>(10 * 1024 * 1024) {
                /**
                 * Counts 4 bytes per pixel, so a 1920x1080 thumbnail costs about 8.3 MB and little
                 * more than one fits.
                 */
                override fun sizeOf(key: ThumbInfo?, value: Bitmap?): Int = (value?.let { it.width * it.height * 4 })
                        ?: 0
            }
        }

        /**
         * Gets the bitmap reference cache
         *
         * @return and LruCache that can be used to statistic BitmapCaches per VideoSource
         */
        val lruCache: LruCache<ThumbInfo, Bitmap> get() = lruCacheReference.value
    }
}
