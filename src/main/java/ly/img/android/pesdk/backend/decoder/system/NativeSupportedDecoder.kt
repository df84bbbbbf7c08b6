package ly.img.android.pesdk.backend.decoder.system

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.annotation.Keep

import com.fullstory.FS

import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.ceil

import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.RasterDecoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.Transformation2

/**
 * This Decoder uses Android's [BitmapRegionDecoder] and [BitmapFactory] to decode the
 * Image. So it supports all system supported image formats.
 */
@Keep
open class NativeSupportedDecoder : RasterDecoder {

  override val rotation: Int get() = 0
  protected var rotationFix: Int = 0

  private var regionDecodeNotWorking = false
  private var regionDecoder: BitmapRegionDecoder? = null
  private fun destroyRegionDecoder() {
    regionDecoder?.recycle()
  }

  @Synchronized
  private fun getRegionDecoder(): BitmapRegionDecoder {
    // The region decoder is built once from the source stream and reused for every later chunk;
    // synchronized so parallel callers do not each open one.
    return regionDecoder ?: BitmapRegionDecoder
        .newInstance(inputStream, false)!!
        .also { regionDecoder = it }
  }

  /**
   * Creates the needed Bitmap chunk via region decoding, or by decoding the whole
   * resource or uri and cropping it afterwards.
   *
   * @param chunk    is the chunk witch should be presented as bitmap
   * @param sampleSize is the requested inSampleSize to use [BitmapFactory.Options.inSampleSize]
   * @return the decoded Bitmap or null
   * @see BitmapFactory.Options
   */
  override fun decodeAsBitmap(chunk: MultiRect?, sampleSize: Int): Bitmap? {
    var cropChunk = chunk
    var bitmap: Bitmap? = null

    // the BitmapFactory won't scale so inSampleSize is given with the Option obj.
    val options = BitmapFactory.Options().also {
      it.inSampleSize = sampleSize
      it.inScaled = false
    }

    // Once region decoding has failed with a non-I/O error it is never retried for this instance;
    // later chunks go straight to full decode plus crop.
    if (chunk != null && !regionDecodeNotWorking) {
      try {
        val rect = RectRecycler.obtain()
        chunk.roundOut(rect)
        val decoder = getRegionDecoder()
        // A region wider or taller than the image is not decoded; the full image is decoded
        // instead and returned uncropped.
        if (rect.width() <= decoder.width && rect.height() <= decoder.height) {
          bitmap = decoder.decodeRegion(rect, options)
        } else {
          // The chunk exceeds the image, so the whole image is decoded without crop
          cropChunk = null
        }
        // Not reached when decoding throws, so the rect is only returned to the pool on success.
        RectRecycler.recycle(rect)
      } catch (e: IOException) {
        e.printStackTrace()
        // An I/O failure ends the call with null instead of trying the full-decode fallback.
        return null // Some where I/O fails so there is no way the following code will run
      } catch (e: Exception) {
        FS.log_i("PESDK", "Region decoding not possible", e)
        // Leaves bitmap null, so the full-decode path below runs for this call too.
        regionDecodeNotWorking = true
      }
    }

    // Reached when no chunk was given, region decoding is disabled, or the region decoder returned
    // null.
    if (bitmap == null) {
      when (sourceType) {
        Decoder.SOURCE.RESOURCE -> {
          val createdBitmap = BitmapFactory
              .decodeResource(resources, resourceId, options)
          bitmap = Decoder.fallbackCrop(createdBitmap, cropChunk, sampleSize)
          // fallbackCrop may hand back the same bitmap; recycling it then would free the result.
          if (bitmap !== createdBitmap) {
            FS.bitmap_recycle(createdBitmap)
          }
        }
        Decoder.SOURCE.URI -> {
          try {
            val stream = inputStream
            // Passing a null stream result on is avoided below because decodeStream returns null
            // for unreadable data.
            val createdBitmap = BitmapFactory.decodeStream(stream, null, options)
            try {
              stream.close()
            } catch (e: IOException) {
              e.printStackTrace()
            }
            if (createdBitmap != null) {
              bitmap = Decoder.fallbackCrop(createdBitmap, cropChunk, sampleSize)
              if (bitmap !== createdBitmap) {
                FS.bitmap_recycle(createdBitmap)
              }
            }
          } catch (e: FileNotFoundException) {
            e.printStackTrace()
          }
        }
        else -> {}
      }
    }

    if (bitmap == null) return null

    // Rotation is applied after cropping, so chunk coordinates refer to the unrotated image.
    if (rotationFix != 0) {
      val matrix = Transformation2.obtain()
      matrix.setRotate(rotationFix.toFloat())
      val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)

      // The unrotated source is released once the rotated copy exists.
      FS.bitmap_recycle(bitmap)
      bitmap = rotated
    }

    return bitmap
  }

  /**
   * Gets the Width and Height of a bitmap with out creating it
   */
  override fun decodeSize(): ImageSize {
    when (sourceType) {
      Decoder.SOURCE.RESOURCE -> {
        val options = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
        BitmapFactory.decodeResource(resources, resourceId, options)
        // Resource sizes are reported with rotation 0 and are not checked for zero or negative
        // bounds.
        return ImageSize(intArrayOf(options.outWidth, options.outHeight), 0)
      }
      Decoder.SOURCE.URI -> {

        try {
          val stream = inputStream
          val options = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
          BitmapFactory.decodeStream(stream, null, options)
          val bitmaps = intArrayOf(options.outWidth, options.outHeight)
          // With inJustDecodeBounds, a failed decode leaves outWidth/outHeight at -1, which is
          // mapped to EMPTY.
          val imageSize = if (bitmaps[0] <= 0 || bitmaps[1] <= 0) {
            ImageSize.EMPTY
          } else {
            ImageSize(bitmaps, rotation)
          }
          try {
            stream.close()
          } catch (e: IOException) {
            e.printStackTrace()
          }
          return imageSize
        } catch (e: FileNotFoundException) {
          return ImageSize.EMPTY
        }

      }
      else -> {}
    }
    // Only RESOURCE and URI sources can be measured.
    throw ImageSource.UnsupportedSourceException()
  }

  override fun fixExifRotation() {}

  private var drawable: Drawable? = null

  override fun getDrawable(): Drawable {
    // Fast path without the lock; only small drawables are ever stored here.
    val drawable = drawable
    if (drawable != null) {
      return drawable
    }

    // The static fair lock serialises full-size drawable creation across all decoder instances.
    lock.lock()
    try {
      val bounds = size
      val resources = resources
      val createdDrawable = BitmapDrawable(
          resources,
          getBitmap(bounds.width, bounds.height, true, null))
      // Caches only images up to 16384 pixels per density squared, e.g. 147456 pixels (384x384) at
      // density 3.
      if (bounds.width * bounds.height <= maxCacheSize) {
        this@NativeSupportedDecoder.drawable = createdDrawable
      }
      return createdDrawable
    } finally {
      lock.unlock()
    }
  }

  /**
   * Construct this Decoder
   */
  @Keep
  constructor(resources: Resources, resourceId: Int) : super(resources, resourceId)

  /**
   * Construct this Decoder
   */
  @Keep
  constructor(resources: Resources, uri: Uri) : super(resources, uri)

  companion object {
    private var density: Float = SdkUtils.getAppResources().displayMetrics.density
    // Pixel budget for drawable caching, scaled by density squared because both sides scale with
    // density.
    private var maxCacheSize: Int = ceil((16384f * density * density).toDouble()).toInt()
    private val lock = ReentrantLock(true)
  }
}
