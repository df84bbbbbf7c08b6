package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.os.Parcel
import android.os.Parcelable

/**
 * Image size and its corresponding aspect ratio.
 */
class ImageSize private constructor(
    /**
     * real/unscaled Width of an image.
     */
    @JvmField
    val realWidth: Int,
    /**
     * real/unscaled Height of an image.
     */
    @JvmField
    val realHeight: Int,
    /**
     * Width of this mirror.
     */
    @JvmField
    val width: Int,
    /**
     * Height of this mirror.
     */
    @JvmField
    val height: Int,
    /**
     * The rotation of this mirror. Allowed is a full degree rotation.
     */
    val rotation: Int,
    /**
     * The `ImageSize` stores a specific [Bitmap.Config] for this [ImageSize].<br></br>
     * This is some sort of color depth you will get if you load an image in this resolution.
     *
     * @see Bitmap.getConfig
     */
    @JvmField
    val config: Bitmap.Config) : Parcelable {

    /**
     * Unrotated size: real and displayed dimensions are the same.
     */
    constructor(width: Int, height: Int) : this(width, height, ARGB_8888, 0)
    /**
     * Create a mirror with are rotated.<br></br>
     *
     * @param realWidth  The logical image width.<br></br>
     * The logical image will be rotated later on and might result in a rotated portion of the raw data.
     * @param realHeight The logical image height.<br></br>
     * The logical image will be rotated later on and might result in a rotated portion of the raw data.
     * @param rotation   The rotation of this mirror. Allowed is a full degree rotation.
     */
    constructor(realWidth: Int, realHeight: Int, rotation: Int) : this(
            realWidth,
            realHeight,
            if (rotation % 180 == 90) realHeight else realWidth,
            if (rotation % 180 == 90) realWidth else realHeight,
            rotation,
            ARGB_8888)

    constructor(realWidth: Int, realHeight: Int, config: Bitmap.Config, rotation: Int) : this(
            realWidth,
            realHeight,
            if (rotation % 180 == 90) realHeight else realWidth,
            if (rotation % 180 == 90) realWidth else realHeight,
            rotation,
            config)

    /**
     * The aspect ratio of the mirror.
     *
     * @return the aspect ration of this image
     */
    val aspectRatio: Float
        get() = if (isEmpty) 1f else width.toFloat() / height

    /**
     * size must hold at least two entries, width then height.
     */
    constructor(size: IntArray, rotation: Int) : this(size[0], size[1], ARGB_8888, rotation)

    /**
     * Checks if the `ImageSize` has a width or height that is not positive.
     *
     * @return true if width or height is zero or negative.
     */
    val isEmpty: Boolean
        get() = width <= 0 || height <= 0

    override fun describeContents() = 0

    /**
     * Only displayed width, height and config are compared; sizes differing in real dimensions or
     * rotation but with the same result are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || ImageSize::class.java != other.javaClass) return false

        other as ImageSize

        if (width != other.width) return false
        if (height != other.height) return false
        return config == other.config
    }

    /**
     * Uses the same fields as equals, keeping equal instances on equal hashes.
     */
    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    /**
     * Field order here must match the parcel constructor below exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(realWidth)
            writeInt(realHeight)
            writeInt(width)
            writeInt(height)
            writeInt(rotation)
            // Config is written as a Serializable enum and cast back when read.
            writeSerializable(config)
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readSerializable() as Bitmap.Config)

    companion object {
        // Shared zero-size instance; isEmpty is true and aspectRatio is 1.
        @JvmField
        val EMPTY = ImageSize(0, 0, 0)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel): ImageSize = ImageSize(source)

            override fun newArray(size: Int): Array<ImageSize?> = arrayOfNulls(size)
        }
    }
}
