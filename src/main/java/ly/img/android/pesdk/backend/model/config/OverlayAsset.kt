/*
 * Describes an image overlay with an opacity and a blend mode, built from a drawable resource or
 * restored from a parcel. Identity rests on the image source alone, so equals and hashCode ignore
 * opacity and blend mode.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import com.alrolio.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.BlendMode

class OverlayAsset : ConfigAsset {

  /**
   * A null id throws here. Resource overlays start fully opaque rather than at the 0.5 field
   * default.
   */
  constructor(id: String?, resId: Int, defaultBlendMode: BlendMode) : super(id!!) {
    imageSource = ImageSource.create(resId)
    this.blendMode = defaultBlendMode
    opacity = 1f
  }

  constructor(parcel: Parcel) : super(parcel) {
    imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    opacity = parcel.readFloat()
    // The blend mode is stored as its ordinal, so reading depends on BlendMode keeping the same
    // constant order as when it was written.
    blendMode = BlendMode.values()[parcel.readInt()]
  }

  override val configType: Class<out ConfigAsset> get() = OverlayAsset::class.java

  val imageSource: ImageSource

  var opacity = 0.5f

  var blendMode = BlendMode.NORMAL


  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }

    if (other == null || OverlayAsset::class.java != other.javaClass) {
      return false
    }

    val overlayAsset = other as OverlayAsset
    return imageSource == overlayAsset.imageSource
  }

  override fun hashCode(): Int {
    return imageSource.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(imageSource, flags)
    dest.writeFloat(opacity)
    dest.writeInt(blendMode.ordinal)
  }

  companion object {
    /**
     * Placeholder overlay that shows the broken-or-missing-file drawable with normal blending.
     */
    @JvmField
    val NONE: OverlayAsset = OverlayAsset("imgly_overlay_none",
        R.drawable.imgly_broken_or_missing_file,
        BlendMode.NORMAL)

    @JvmField
    val CREATOR: Parcelable.Creator<OverlayAsset> = object : Parcelable.Creator<OverlayAsset> {
      override fun createFromParcel(source: Parcel): OverlayAsset {
        return OverlayAsset(source)
      }

      override fun newArray(size: Int): Array<OverlayAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
