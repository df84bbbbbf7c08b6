/*
 * A LUT filter asset whose lookup image is loaded from an ImageSource on demand and held only
 * through a weak reference, so it can be collected and is then loaded again. The tile counts and
 * texture size are kept as given and written after the FilterAsset state. The cached bitmap is not
 * parcelled, so an unparcelled copy loads its own.
 */
package ly.img.android.pesdk.backend.filter

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import java.lang.ref.WeakReference
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A LUT filter: [lutSource] is an image of [horizontalTileCount] x [verticalTileCount] tiles,
 * [textureSize] pixels wide.
 */
class LutFilterAsset : FilterAsset, LutFilter {

    val lutSource: ImageSource
    override val horizontalTileCount: Int
    override val verticalTileCount: Int
    private val textureSize: Int

    @Transient
    private var bitmapReference: WeakReference<Bitmap>? = null

    constructor(
        id: String,
        lutSource: ImageSource,
        horizontalTileCount: Int,
        verticalTileCount: Int,
        textureSize: Int
    ) : super(id) {
        this.lutSource = lutSource
        this.horizontalTileCount = horizontalTileCount
        this.verticalTileCount = verticalTileCount
        this.textureSize = textureSize
    }

    private constructor(parcel: Parcel) : super(parcel) {
        // The !! makes a missing source throw a NullPointerException while unparcelling; the read
        // order mirrors writeToParcel.
        lutSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        horizontalTileCount = parcel.readInt()
        verticalTileCount = parcel.readInt()
        textureSize = parcel.readInt()
    }

    override val hasIntensity: Boolean
        get() = true

    /**
     * Returned as given, not measured from the bitmap, so lutOffset follows the constructor value.
     */
    override fun getTextureSize(): Int = textureSize

    /**
     * Synchronized on the instance, so two threads do not load the same LUT at once. A cached
     * bitmap is reused only while something else still references it and it is not recycled. A
     * null load returns null and leaves the old reference as it was.
     */
    @Synchronized
    override fun getLutBitmap(): Bitmap? {
        bitmapReference?.get()?.takeIf { !it.isRecycled }?.let { return it }
        return lutSource.getBitmap()?.also { bitmapReference = WeakReference(it) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(lutSource, flags)
        dest.writeInt(horizontalTileCount)
        dest.writeInt(verticalTileCount)
        dest.writeInt(textureSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LutFilterAsset> = object : Parcelable.Creator<LutFilterAsset> {
            override fun createFromParcel(source: Parcel) = LutFilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<LutFilterAsset>(size)
        }
    }
}
