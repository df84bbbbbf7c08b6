/*
 * Describes a frame that is drawn either from a FrameLayout2 layout or from an image source, and
 * decides whether it fits a crop aspect limit. matchesLimit compares the requested ratio with the
 * frame's own. Dynamic frames accept any ratio, while image frames with no limit or a free limit
 * use their crop rectangle, built lazily from the frame image size. equals and hashCode rely on
 * hash, which the layout constructor sets to Integer.MIN_VALUE.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.frame.FrameLayout2
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.RectRecycler

class FrameAsset : ConfigAsset {

  val frameSource: ImageSource?
  val previewSource: ImageSource?
  val scale: Float
  val hash: Int
  val mirrored: Boolean
  val fitToImage: Boolean
  val frame: FrameLayout2?
  val imageLimit: CropAspectConfig?
  var cropRect: Rect? = null
  var imageRect: Rect? = null

  @JvmOverloads
  constructor(id: String, frame: FrameLayout2?, scale: Float, unused: Int = 0) : super(id) {
    this.frameSource = null
    this.previewSource = null
    this.cropRect = null
    this.imageLimit = null
    this.frame = frame
    this.fitToImage = false
    this.scale = scale
    this.mirrored = false
    this.hash = Integer.MIN_VALUE
  }

  override val configType: Class<out ConfigAsset>
    get() = FrameAsset::class.java

  /**
   * True for layout frames and for frames with neither layout nor source, such as NONE.
   */
  fun isDynamic(): Boolean {
    return this.frame != null || isEmptySource()
  }

  /**
   * Returns true at once when the limit is the same reference, including both null, and false for
   * a null limit against a set one. Otherwise the ratios must lie within TOLERANCE. For example, a
   * 300x200 crop gives 1.5 and matches a limit of 1.5, while a limit of 1.502 differs by 0.002 and
   * fails.
   */
  fun matchesLimit(limit: CropAspectConfig?): Boolean {
    if (this.imageLimit !== limit) {
      if (limit != null) {
        val defaultRatio: BigDecimal? =
          limit.aspectRatio
        val limitRatio: BigDecimal? =
          when {
            // A null ratio here makes the difference below zero, so a dynamic frame matches any
            // limit that has a ratio.
            isDynamic() -> null
            imageLimit == null || imageLimit!!.isFree -> {
              // Create the cropBox if not exists
              if (cropRect == null) {
                if (imageRect == null) {
                  val size = frameSource?.getSize() ?: ImageSize(0, 0)
                  imageRect = RectRecycler.obtainWithBounds(0, 0, size.width, size.height)
                }
                // cropRect and imageRect end up as the same Rect instance until one is reassigned.
                cropRect = imageRect!!
              }
              // Get cropBox ratio
              cropRect!!
                .run { BigDecimal(width()).divide(BigDecimal(height()), MathContext.DECIMAL32) }
            }

            else -> imageLimit!!.aspectRatio
          }
        val diffBetweenRatios = defaultRatio?.subtract(limitRatio ?: /* Usual dynamic ratio */ limit.aspectRatio)
          ?.abs()

        val tolerance = BigDecimal(TOLERANCE)
        // min(diff, tolerance) equals diff exactly when diff is at most the tolerance; a null
        // default ratio never matches.
        return diffBetweenRatios != null && diffBetweenRatios.min(tolerance).compareTo(diffBetweenRatios) == 0
      }

      return false
    } else {
      return true
    }
  }

  fun isEmptySource(): Boolean {
    return this.frameSource == null && this.frame == null
  }

  /**
   * Two assets are equal when they share hash, scale and layout and their frame and preview
   * sources are both null or equal. mirrored, fitToImage, the limit and the rectangles are not
   * compared.
   */
  override fun equals(obj: Any?): Boolean {
    if (this === obj) {
      return true
    } else if (obj != null && FrameAsset::class.java == obj.javaClass) {
      val frameAsset = obj as FrameAsset
      if (hash != frameAsset.hash) {
        return false
      } else {
        val src1 = this.frameSource
        val src2 = frameAsset.frameSource
        if ((src1 == null || src1 != src2) && (src1 != null || src2 != null)) {
          return false
        } else {
          val preview1 = this.previewSource
          val preview2 = frameAsset.previewSource
          if ((preview1 == null || preview1 != preview2) && (preview1 != null || preview2 != null)) {
            return false
          } else if (scale != frameAsset.scale) {
            return false
          } else {
            val frame1 = this.frame
            val frame2 = frameAsset.frame
            // Frames are equal only if both layouts are equal or both are null.
            return frame1 == frame2
          }
        }
      }
    } else {
      return false
    }
  }

  /**
   * Agrees with equals, since equal assets must share hash.
   */
  override fun hashCode(): Int {
    return hash
  }

  /**
   * Reads in writeToParcel order: mirrored byte, frame and preview sources, limit, crop rect,
   * hash, layout, scale, fitToImage as an int, image rect.
   */
  constructor(parcel: Parcel) : super(parcel) {
    this.mirrored = parcel.readByte().toInt() != 0
    this.frameSource =
      parcel.readParcelable(ImageSource::class.java.classLoader)
    this.previewSource =
      parcel.readParcelable(ImageSource::class.java.classLoader)
    this.imageLimit =
      parcel.readParcelable(CropAspectConfig::class.java.classLoader)
    this.cropRect =
      parcel.readParcelable(Rect::class.java.classLoader)
    this.hash = parcel.readInt()
    this.frame =
      parcel.readParcelable(FrameLayout2::class.java.classLoader)
    this.scale = parcel.readFloat()
    this.fitToImage = parcel.readInt() != 0
    this.imageRect =
      parcel.readParcelable(Rect::class.java.classLoader)
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeByte((if (mirrored) 1 else 0).toByte())
    dest.writeParcelable(frameSource, flags)
    dest.writeParcelable(previewSource, flags)
    dest.writeParcelable(imageLimit, flags)
    dest.writeParcelable(cropRect, flags)
    dest.writeInt(hash)
    dest.writeParcelable(frame, flags)
    dest.writeFloat(scale)
    dest.writeInt(if (fitToImage) 1 else 0)
    dest.writeParcelable(imageRect, flags)
  }

  companion object {
    /**
     * Placeholder with no layout and no source, so isEmptySource and isDynamic both return true.
     */
    @JvmField
    val NONE: FrameAsset = FrameAsset("imgly_frame_none", null, 1.0f)
    @JvmField
    val CREATOR: Parcelable.Creator<FrameAsset> = object : Parcelable.Creator<FrameAsset> {
      override fun createFromParcel(parcel: Parcel): FrameAsset {
        return FrameAsset(parcel)
      }

      override fun newArray(size: Int): Array<FrameAsset?> {
        return arrayOfNulls(size)
      }
    }
    /**
     * Largest absolute aspect-ratio difference that matchesLimit still accepts.
     */
    @JvmField
    val TOLERANCE = 1.0E-3
  }
}
