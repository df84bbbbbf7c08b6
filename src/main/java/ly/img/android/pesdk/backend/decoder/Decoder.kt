package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore

import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ExifUtils
import ly.img.android.pesdk.utils.UriHelper

/**
 * The basic class for Android-PE.SDK to handle images, layers, sprites, stickers, and their sources.
 */
abstract class Decoder {

    @JvmField
    protected val sourceType: SOURCE

    @JvmField
    protected var resourceId: Int = 0

    private var cachedUri: Uri? = null

    private var imageSize: ImageSize? = null

    open val stateList: Array<DrawableState>?
        get() = null

    var resources: Resources? = null
        private set

    private var useCache: Boolean = false

    /**
     * The resource uri is built on first access and cached, so later reads skip the resource
     * lookups.
     */
    open val uri: Uri
        get() = cachedUri ?: resourceToUri(resources, resourceId).also {
            cachedUri = it
        }

    /**
     * Returns true if and only if the layer can be dynamically changed.
     */
    open val isStateful: Boolean
        get() = false

    /**
     * The size is decoded once and reused until invalidateSize() clears it, so decodeSize() runs
     * at most once per invalidation.
     */
    val size: ImageSize
        get() {
            if (imageSize == null) {
                imageSize = decodeSize()
            }
            return imageSize!!
        }

    abstract val isVector: Boolean

    constructor(resources: Resources, resourceId: Int) {
        // A resource id of 0 marks the decoder as SOURCE.NONE instead of a resource.
        this.sourceType = if (resourceId == 0) SOURCE.NONE else SOURCE.RESOURCE
        this.resourceId = resourceId
        this.resources = resources
        useCache = false
    }

    constructor(resources: Resources, uri: Uri) {
        this.sourceType = SOURCE.URI
        this.cachedUri = uri
        this.resources = resources
        // The hard cache applies only to uri sources and follows the global flag at construction
        // time; later flag changes do not affect this instance.
        useCache = Decoder.ENABLE_HARD_CACHE
    }

    constructor() {
        this.sourceType = SOURCE.GENERATIVE
        useCache = false
    }

    /* Get bitmaps */

    abstract fun decodeSize(): ImageSize

    /**
     * Decode this Decoder to draw on the UI-Thread.
     * To return an up look preview of the image.
     * This Bitmap will be shown in the gallery/overview.
     *
     * USES THE DEFAULT SIZE TO SCALE THE IMAGE
     *
     * @return up look preview as BitmapDrawable
     */
    abstract fun getDrawable(): Drawable

    open val rotation: Int
        get() = 0

    /* Get streams */

    /**
     * Returns a supplier of [InputStream].
     *
     * @return an InputStream with the full resource of the [Decoder].
     * @throws FileNotFoundException if the file was not found or is not in use.
     */
    @get:Throws(FileNotFoundException::class)
    open val inputStream: InputStream
        get() = if (useCache) {
            // Cached reads go through the file cache, which still falls back to the direct stream
            // when the flag is off or the uri is an asset.
            getInputStream(uri)
        } else {
            getUncachedInputStream(uri)
        }

    /**
     * This will do some work to fix the Exif rotation
     */
    open fun fixExifRotation() {

    }

    /* Utils */

    /**
     * Just free the resource
     *
     * Don't forget to call this on each [Decoder]!
     */
    open fun recycle() {

    }

    /**
     * Invalidates the cached [ImageSize]
     *
     * Only call this method if you know that the source or configuration
     * was changed and the [ImageSize] is not valid anymore
     */
    fun invalidateSize() {
        imageSize = null
    }

    /**
     * Gets a image with the given configuration
     *
     * @param width      to one dimension of the required bitmap
     * @param height     to one dimension of the required bitmap
     * @param drawCenter if true will only scale to fit the given size
     * @param state      to get the given current state of this drawable
     * @return a new Bitmap. You can draw it and need to recycle the image at the end!
     */
    abstract fun getBitmap(width: Int, height: Int, drawCenter: Boolean, state: DrawableState?): Bitmap?

    /**
     * This can be used to create a scaled bitmap only smaller or equal to the given rect.
     * The scale is calculated to the original size.
     *
     *
     * We currently do not support scales above 1. To draw a bitmap into a rect bigger then its originals
     * size just call the super method and scale the canvas.
     *
     * @param viewport crop to secure the maximum size
     * @param crop     the part of the source image to extract and scale to the given viewport size.
     * @return a new Bitmap. You can draw it and need to recycle the image at an end!
     */
    abstract fun getBitmap(viewport: RectF, crop: RectF): Bitmap?

    /**
     * Gets a bitmap of a part of the image.
     *
     * @param input Will describe the max rect relative to the image [ImageSize].
     *
     * @param scale describes the downscaling factor of the resulting Bitmap.
     */
    abstract fun getBitmap(input: MultiRect, scale: Int): Bitmap?

    /**
     * Return the exact sample factor of the original source to fit the original aspect ratio in to the given frame.
     *
     *
     * If cover = true: Return the bigger sample. After applying the sample the image has to fit like wide side into frame.
     *
     *
     * If cover = false: Return the smaller sample. After applying the sample the image has to fit like wide side into frame.
     *
     * @param frameW - the width of the frame of the next rendering step
     * @param frameH - the height of the frame of the next rendering step
     * @param cover  - If true return the bigger sample. If false return the smaller sample
     * to apply original image size to the given frame size.
     * @return the sample size which do not exceed the wanted frame
     */
    open fun calculateExactSample(frameW: Float, frameH: Float, cover: Boolean): Float {
        val original = size
        val viewportAR: Float

        // A missing or zero-sized original returns a sample of 1, which also prevents division by
        // zero.
        if (original.width < 1 || original.height < 1) {
            return 1f
        } else {
            viewportAR = original.width.toFloat() / original.height
        }

        val wantedAR = frameW / frameH
        // The matching side is chosen from the aspect ratios. For a 4000x3000 original in a
        // 400x400 frame, cover picks 4000/400 = 10, otherwise 3000/400 = 7.5.
        return if (cover && viewportAR > wantedAR || !cover && viewportAR < wantedAR) {
            original.width / frameW
        } else {
            original.height / frameH
        }
    }

    /**
     * FactoryTypes of a layer
     */
    enum class SOURCE {
        GENERATIVE, RESOURCE, URI, NONE
    }

    class CacheFileHandler internal constructor() {
        private var cacheDir: File?
        private var messageDigest: MessageDigest? = null

        init {
            // External cache storage is preferred, with internal cache as the fallback when it
            // does not exist.
            cacheDir = SdkUtils.getAppContext().externalCacheDir
            if (cacheDir?.exists() != true) {
                cacheDir = SdkUtils.getAppContext().cacheDir
            }

            try {
                // Without MD5 the handler returns null from get(), and callers then read the
                // source uncached.
                messageDigest = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

        }

        /**
         * The subfolder is created on demand, so deleting it at runtime is tolerated.
         */
        fun getCacheDir(): File {
            val dir = File(cacheDir, "image_source_cache")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        @Synchronized
        operator fun get(uriString: String): File? {
            if (messageDigest != null) {
                // The shared digest is stateful and is reset by digest(), so calls on one handler
                // are serialized.
                messageDigest!!.update(uriString.toByteArray())
                val bigInt = BigInteger(1, messageDigest!!.digest())
                // Hex without leading zeros gives a stable but variable-length file name per uri
                // string.
                val hash = bigInt.toString(16)

                return File(getCacheDir(), "$hash.tmp")
            }

            return null
        }
    }

    companion object {

        /**
         * Set true to enable hard file cache. If set to false the InputStream will open on the fly
         * through the given String.
         */
        @JvmField
        var ENABLE_HARD_CACHE: Boolean = false

        /**
         * Returns a supplier of [InputStream].
         *
         * @return an InputStream with the full resource of the [Decoder].
         * @throws FileNotFoundException if the file was not found or is not in use.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getInputStream(uri: Uri?): InputStream {
            // Asset uris are always read directly because they are already local.
            if (!ENABLE_HARD_CACHE ||
                    uri != null && uri.scheme == "asset") {
                return getUncachedInputStream(uri)
            }

            if (uri == null) {
                throw FileNotFoundException()
            } else {
                val file = cacheFileHandler[uri.toString()]
                try {
                    if (file == null) {
                        return getUncachedInputStream(uri)
                    }

                    // An existing file is complete, because createCache only moves a fully
                    // copied file into place.
                    if (!file.exists()) {
                        createCache(uri)
                    }

                    // An existing file that is not readable is waited on until it becomes
                    // readable.
                    while (file.exists() && !file.canRead()) {
                        try {
                            Thread.sleep(1)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }

                    return SentryFileInputStream.Factory.create(FileInputStream(file), file)

                } catch (e: FileNotFoundException) {
                    // Any failure to open the cache file falls back to reading the source
                    // directly.
                    return getUncachedInputStream(uri)
                }

            }

        }

        /**
         * Creates cache if cache in't present for this [Uri]
         *
         * @param uri of the resource to cache
         */
        @JvmStatic
        @Synchronized
        fun createCache(uri: Uri) {
            val cacheFile = cacheFileHandler[uri.toString()] ?: return
            val partFile = File(cacheFile.path + ".part")

            try {
                // Writes to a side file that is moved into place only after the copy completes.
                getUncachedInputStream(uri)!!.use { input ->
                    BufferedOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(partFile), partFile))
                            .use { output ->
                                val data = ByteArray(1024 * 16)
                                var lengthOfData: Int = input.read(data, 0, data.size)
                                while (lengthOfData != -1) {
                                    output.write(data, 0, lengthOfData)
                                    lengthOfData = input.read(data, 0, data.size)
                                }

                                output.flush()
                            }
                }
                // This is skipped when the copy fails with an IOException, and the partial file
                // is removed instead.
                partFile.renameTo(cacheFile)
                cacheFile.setReadable(true)

            } catch (e: IOException) {
                partFile.delete()
                e.printStackTrace()
            }

        }

        /**
         * The uncached and unsafe way to open an [InputStream] from an [Uri]
         *
         * @param uri that points to the data source
         * @return an open [InputStream] for the given [Uri]
         * @throws FileNotFoundException if the given path point to nowhere
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getUncachedInputStream(uri: Uri?): InputStream {

            if (uri == null || uri.scheme == null) {
                throw FileNotFoundException()
            }

            // Network schemes are opened as URLs. On failure the error is printed and the later
            // branches are tried.
            if (uri.scheme == "http" || uri.scheme == "https" || uri.scheme == "ftp") {
                try {
                    val url = URI(uri.toString()).toURL()

                    return url.openStream()
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            val assetUrl = UriHelper.getAssetPath(uri)
            if (assetUrl != null) {
                try {
                    return SdkUtils.getAppContext().assets.open(assetUrl)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            // Media store uris request the original so the platform does not strip location
            // metadata. Where that is unsupported, the plain uri is used.
            if (ExifUtils.isMediaStoreUri(uri) && ExifUtils.canRequireOriginal()) {
                val originMediaUri = MediaStore.setRequireOriginal(uri)

                try {
                    return contentResolver.openInputStream(originMediaUri) ?: throw FileNotFoundException(uri.toString())
                } catch (ignored: UnsupportedOperationException) {
                }

            }

            // This is the final fallback for all other schemes. It throws FileNotFoundException if
            // the resolver cannot open the uri.
            return contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        }

        @JvmStatic
        fun fallbackCrop(bitmap: Bitmap?, cropRect: RectF?, scale: Int): Bitmap? {
            if (cropRect != null && bitmap != null) {
                val orgRect = MultiRect.obtain()
                orgRect.set(cropRect)
                // The crop rect is given in source pixels. Dividing by the sample scale maps it
                // onto the downsampled bitmap, so a left of 800 at scale 4 becomes 200.
                val s = scale.toFloat()
                orgRect.top /= s
                orgRect.left /= s
                orgRect.right /= s
                orgRect.bottom /= s

                orgRect.applyConstraints(null)

                val pixelPerfectRect = RectRecycler.obtain()
                orgRect.round(pixelPerfectRect)

                orgRect.recycle()

                // A crop that covers the whole bitmap returns the input itself without copying.
                if (!(pixelPerfectRect.left == 0 && pixelPerfectRect.top == 0 &&
                                pixelPerfectRect.width() == bitmap.width && pixelPerfectRect.height() == bitmap.height)) {
                    val maxW = bitmap.width
                    val maxH = bitmap.height
                    // Clamps the rect to the bitmap bounds, because createBitmap throws for
                    // regions outside it.
                    if (pixelPerfectRect.right > maxW) {
                        pixelPerfectRect.right = maxW
                    }
                    if (pixelPerfectRect.bottom > maxH) {
                        pixelPerfectRect.bottom = maxH
                    }

                    if (pixelPerfectRect.left < 0) {
                        pixelPerfectRect.left = 0
                    }
                    if (pixelPerfectRect.top < 0) {
                        pixelPerfectRect.top = 0
                    }

                    val left = pixelPerfectRect.left
                    val top = pixelPerfectRect.top
                    val width = pixelPerfectRect.width()
                    val height = pixelPerfectRect.height()
                    val croppedBitmap = if (width > 0 && height > 0) {
                        Bitmap.createBitmap(bitmap,
                                left, top, width, height)
                    } else {
                        // An empty crop yields the shared empty bitmap instead of throwing.
                        BitmapConstants.EMPTY
                    }
                    RectRecycler.recycle(pixelPerfectRect)

                    return croppedBitmap
                } else {
                    RectRecycler.recycle(pixelPerfectRect)

                    return bitmap
                }
            } else {
                return bitmap
            }
        }

        private val contentResolver: ContentResolver
            get() = SdkUtils.getAppContext().contentResolver

        private val cacheFileHandler = CacheFileHandler()

        /**
         * Returns [Uri] pointed to a resource by given [Resources] and drawable resource id.
         */
        @JvmStatic
        fun resourceToUri(resources: Resources?, resId: Int): Uri {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + resources!!.getResourcePackageName(resId)
                    + '/' + resources.getResourceTypeName(resId)
                    + '/' + resources.getResourceEntryName(resId))
        }
    }

}
