/*
 * Groups image stickers under one sticker asset restored from a parcel and exposes them by index
 * through ImageStickerProvider.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

class StickerGroupAsset(parcel: Parcel) : ImageStickerAsset(parcel),
    ConfigAsset.ImageStickerProvider {

  /**
   * Read after the superclass fields, matching writeToParcel, which writes the list after calling
   * super.
   */
  val stickers =
    parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>

  /**
   * An index outside 0 until count() throws IndexOutOfBoundsException.
   */
  override fun getStickerAsset(index: Int) = stickers[index]

  override fun count() = stickers.size

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }

    if (other == null || StickerGroupAsset::class.java != other.javaClass) {
      return false
    }

    // Equality compares only stickerSource, while hashCode is built from the sticker list and
    // optionMode.
    return stickerSource == (other as StickerGroupAsset).stickerSource
  }

  override fun hashCode(): Int {
    return 31 * stickers.hashCode() + (optionMode?.hashCode() ?: 0)
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(stickers)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StickerGroupAsset> = object : Parcelable.Creator<StickerGroupAsset> {
      override fun createFromParcel(source: Parcel): StickerGroupAsset {
        return StickerGroupAsset(source)
      }

      override fun newArray(size: Int): Array<StickerGroupAsset?> {
        return arrayOfNulls(size)
      }
    }
  }
}
