// Smallest form of ImageSource (resource, uri and file sources) while ImageSource.kt stays out of the build:
// that file also needs VideoSource, AudioSource, the decoder chain and canvas decoders (editor media, J18).
// When ImageSource.kt joins the build, this file goes.
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.ImageSize

/**
 * An image given by a resource id, an uri or a file, decoded on request.
 */
class ImageSource : Parcelable {

    enum class SOURCE_TYPE { NONE, RESOURCE, URI }

    @JvmField
    val sourceType: SOURCE_TYPE

    /** The resource id of a resource source, else 0. */
    var resourceId: Int = 0
        private set

    /** The uri of an uri or file source. */
    var uri: Uri? = null
        private set

    private var context: WeakReference<Context>? = null

    constructor(resourceId: Int) {
        sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        this.resourceId = resourceId
    }

    constructor(uri: Uri) {
        sourceType = SOURCE_TYPE.URI
        this.uri = uri
    }

    private constructor(parcel: Parcel) {
        sourceType = SOURCE_TYPE.values()[parcel.readInt()]
        resourceId = parcel.readInt()
        uri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    fun getContext(): Context = context?.get() ?: SdkUtils.context

    fun setContext(context: Context) {
        this.context = WeakReference(context)
    }

    fun hasResourceId(): Boolean = sourceType == SOURCE_TYPE.RESOURCE

    /** Resources and files decode to one still image. */
    val isStaticImage: Boolean
        get() = sourceType != SOURCE_TYPE.NONE && getImageFormat() != ImageFileFormat.GIF

    fun isStateful(): Boolean = false

    fun getImageFormat(): ImageFileFormat {
        val name = when (sourceType) {
            SOURCE_TYPE.RESOURCE -> getContext().resources.getResourceEntryName(resourceId)
            SOURCE_TYPE.URI -> uri?.lastPathSegment
            SOURCE_TYPE.NONE -> null
        } ?: return ImageFileFormat.UNSUPPORTED
        if (sourceType == SOURCE_TYPE.RESOURCE) {
            val value = android.util.TypedValue()
            getContext().resources.getValue(resourceId, value, true)
            return ImageFileFormat.fromName(value.string?.toString() ?: name)
        }
        return ImageFileFormat.fromName(name)
    }

    private fun openStream(): InputStream? = when (sourceType) {
        SOURCE_TYPE.RESOURCE -> getContext().resources.openRawResource(resourceId)
        SOURCE_TYPE.URI -> uri?.let { if (it.scheme == null || it.scheme == "file") File(it.path!!).inputStream() else getContext().contentResolver.openInputStream(it) }
        SOURCE_TYPE.NONE -> null
    }

    /** The size of the image, empty when it cannot be read. */
    val size: ImageSize
        get() {
            if (sourceType == SOURCE_TYPE.RESOURCE && !isBitmapResource()) {
                val drawable = getDrawable()
                return ImageSize(drawable?.intrinsicWidth?.coerceAtLeast(0) ?: 0, drawable?.intrinsicHeight?.coerceAtLeast(0) ?: 0, 0)
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            try {
                openStream()?.use { BitmapFactory.decodeStream(it, null, options) }
            } catch (e: Exception) {
                return ImageSize(0, 0, 0)
            }
            return ImageSize(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0), 0)
        }

    private fun isBitmapResource(): Boolean {
        val value = android.util.TypedValue()
        getContext().resources.getValue(resourceId, value, true)
        return value.string?.endsWith(".xml") != true
    }

    /** The image as a drawable (resource drawables as Android loads them). */
    fun getDrawable(): Drawable? = when (sourceType) {
        SOURCE_TYPE.RESOURCE -> getContext().resources.getDrawable(resourceId, getContext().theme)
        SOURCE_TYPE.URI -> getBitmap()?.let { BitmapDrawable(getContext().resources, it) }
        SOURCE_TYPE.NONE -> null
    }

    fun createStateListDrawable(size: ImageSize): StateListDrawable {
        val drawable = StateListDrawable()
        getDrawable()?.let { drawable.addState(intArrayOf(), it) }
        return drawable
    }

    /** The full image. */
    fun getBitmap(): Bitmap? = try {
        openStream()?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    } ?: getDrawable()?.let { render(it, it.intrinsicWidth, it.intrinsicHeight) }

    /** The image scaled to fit the view port. */
    @JvmOverloads
    fun getBitmap(viewPortWidth: Int, viewPortHeight: Int, animated: Boolean = false, drawableState: IntArray? = null): Bitmap? {
        val drawable = getDrawable() ?: return null
        if (drawableState != null) drawable.state = drawableState
        return render(drawable, viewPortWidth, viewPortHeight)
    }

    private fun render(drawable: Drawable, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    override fun equals(other: Any?): Boolean =
        other is ImageSource && other.sourceType == sourceType && other.resourceId == resourceId && other.uri == uri

    override fun hashCode(): Int = 31 * (31 * sourceType.hashCode() + resourceId) + (uri?.hashCode() ?: 0)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sourceType.ordinal)
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageSource> = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel) = ImageSource(source)
            override fun newArray(size: Int): Array<ImageSource?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun create(resourceId: Int): ImageSource = ImageSource(resourceId)

        @JvmStatic
        fun create(uri: Uri): ImageSource = ImageSource(uri)

        @JvmStatic
        fun create(file: File): ImageSource = ImageSource(Uri.fromFile(file))
    }
}
