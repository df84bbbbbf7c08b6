/*
 * Describes a sticker asset that has an image source and an option mode. It can be written to a
 * Parcel and read back by CREATOR. The mode is stored as its ordinal, after the fields of the
 * ConfigAsset superclass.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A sticker given by an image, with the option mode that says which sticker options apply.
 */
open class ImageStickerAsset : ConfigAsset {

    /** Which options the sticker tool offers for the sticker. */
    enum class OPTION_MODE {
        /**
         * The ordinal is what gets written to the parcel, so reordering these entries changes how
         * stored stickers read back.
         */
        NO_OPTIONS, SOLID_STICKER, COLORIZED_STICKER, ADJUSTMENT_OPTIONS
    }

    val stickerSource: ImageSource
    val optionMode: OPTION_MODE

    /**
     * JvmOverloads also gives Java callers a two-argument constructor that uses
     * ADJUSTMENT_OPTIONS.
     */
    @JvmOverloads
    constructor(id: String, stickerSource: ImageSource, optionMode: OPTION_MODE = OPTION_MODE.ADJUSTMENT_OPTIONS) : super(id) {
        this.stickerSource = stickerSource
        this.optionMode = optionMode
    }

    /**
     * Wraps the drawable resource id in an ImageSource.
     */
    constructor(id: String, @DrawableRes stickerRes: Int, optionMode: OPTION_MODE) : this(id, ImageSource.create(stickerRes), optionMode)

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in the same order writeToParcel writes: the superclass fields, then the source,
        // then the mode. A null source throws here.
        stickerSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        // An ordinal outside the enum's range throws an index exception.
        optionMode = OPTION_MODE.values()[parcel.readInt()]
    }

    /**
     * AssetConfig.addAsset uses this type to pick the linker. Subclasses that don't override it
     * are filed under ImageStickerAsset.
     */
    override val configType: Class<out ConfigAsset>
        get() = ImageStickerAsset::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(stickerSource, flags)
        dest.writeInt(optionMode.ordinal)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerAsset> = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(source: Parcel) = ImageStickerAsset(source)
            override fun newArray(size: Int): Array<ImageStickerAsset?> = arrayOfNulls(size)
        }
    }

    /** The number of stickers this asset offers: 1, or the variants of a sticker group. */
    open fun count(): Int = 1
}
