package ly.img.android.pesdk.backend.decoder

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.StateSet
import android.util.TypedValue
import android.view.ContextThemeWrapper

import com.fullstory.instrumentation.FSDraw

import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.instrumentation.file.SentryFileOutputStream

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.FileSignature
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriHelper
import ly.img.android.pesdk.utils.decodeFromParcel
import ly.img.android.pesdk.utils.encodeForParcel

/**
 * ImageSource are Read-only Glue-Container to identify images from multiple sources.
 * And it contains utils to query image information or get decoded image data.
 *
 * @see Decoder
 */
class ImageSource: Parcelable {

    private var imageSize: ImageSize? = null
    private var rotation = -1

    // Sources structure
    private var decoder: Decoder? = null
    private var drawable: Drawable? = null

    /**
     * Used for Image Sources from Resources Folder
     */
    private var resourceId = 0

    /**
     * Used for Image Sources as Uri
     */
    private var uri: Uri? = null
    private var canvasClass: Class<out CanvasDecoderDrawable>? = null
    private var isVector: Boolean? = null
    private var isStaticBitmap: Boolean? = null
    private var imageFormat: ImageFileFormat? = null

    /**
     * Used for state set sources: the source for each DrawableState
     */
    private val stateSourceList: Array<StateSource>?
    private val stateList: Array<DrawableState>?

    private var variant: Int? = null
    private var variantCount = 1

    /**
     * Used for Video Sources from `VideoSource`
     */
    private var videoSource: VideoSource? = null

    /**
     * The kind of source this ImageSource wraps
     */
    @JvmField
    val sourceType: SOURCE_TYPE?

    private var audioCoverSource: AudioSource? = null

    private var fixExifRotation = false

    // Internal Values
    private var context = WeakReference(defaultThemeContext)

    // Provider name declared by the canvas class, if any
    private var providerName: String? = null

    /**
     * Only canvas sources may be copied with metadata; any other source type throws
     * IllegalArgumentException.
     */
    constructor(source: ImageSource, metadata: Map<String, String>): super() {
        if (source.sourceType != SOURCE_TYPE.CANVAS) {
            throw IllegalArgumentException("ImageSource constructor with another ImageSource and metadata only allowed for `CanvasDecoderDrawable`.")
        }
        variant = source.variant
        variantCount = source.variantCount
        providerName = source.providerName
        sourceType = source.sourceType
        stateSourceList = source.stateSourceList
        stateList = source.stateList
        canvasClass = source.canvasClass
        // The metadata map is copied, so later changes to the caller's map do not reach this
        // source.
        this.metadata = HashMap(metadata)
        runInfoPreCache()
    }

    constructor(uri: Uri) {
        sourceType = SOURCE_TYPE.URI
        stateSourceList = null
        stateList = null
        this.uri = uri
        runInfoPreCache()
    }

    constructor(resourceId: Int) {
        sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
        stateSourceList = null
        stateList = null
        this.resourceId = resourceId
        runInfoPreCache()
    }

    /**
     * No runInfoPreCache call is made here; stateList is built in the same order as the state
     * sources so indexes match.
     */
    constructor(vararg stateSourceList: StateSource) {
        this.sourceType = SOURCE_TYPE.STATE_SET
        this.stateSourceList = arrayOf(*stateSourceList)
        this.stateList = Array(stateSourceList.size) { index -> stateSourceList[index].drawableState }
    }

    constructor(videoSource: VideoSource, variantNum: Int) {
        sourceType = SOURCE_TYPE.VIDEO
        variant = variantNum
        // is the value in case of a video
        variantCount = Integer.MAX_VALUE

        this.videoSource = videoSource
        this.stateSourceList = null
        this.stateList = null
    }

    constructor(canvasClass: Class<out CanvasDecoderDrawable>, number: Int?) {
        variant = number

        try {
            // VARIANT_COUNT is read as a static field; if the class declares none, variantCount
            // stays 1.
            variantCount = canvasClass.getDeclaredField("VARIANT_COUNT").getInt(null)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (ignored: NoSuchFieldException) {
        }

        // PROVIDER_NAME is looked up on the class and then up the superclass chain.
        providerName = searchProviderField(canvasClass)

        sourceType = SOURCE_TYPE.CANVAS
        stateSourceList = null
        stateList = null

        this.canvasClass = canvasClass
        runInfoPreCache()
    }

    constructor(audioCoverSource: AudioSource) {
        this.audioCoverSource = audioCoverSource
        sourceType = SOURCE_TYPE.AUDIO_COVER
        stateSourceList = null
        stateList = null

        runInfoPreCache()
    }

    /**
     * Hook for pre-caching image information; currently does nothing.
     */
    private fun runInfoPreCache() {
    }

    /**
     * Return the Current Context of this ImageSource
     *
     * @return Current Context
     * @see ImageSource
     */
    fun getContext(): Context {
        // The context is held weakly; once it is collected the shared default theme context is
        // used.
        return context.get() ?: defaultThemeContext
    }

    /**
     * Set the context used by this ImageSource
     */
    fun setContext(context: Context) {
        this.context = WeakReference(context)
    }

    /**
     * Render util the Drawable to a new Bitmap With the giving Size.
     * To change some Encoder information please see [Decoder].
     *
     * @see Decoder.getBitmap
     */
    fun getBitmap(): Bitmap? {
        val decoder = getDecoder()
        val size = decoder.size
        return decoder.getBitmap(size.width, size.height, true, null)
    }

    fun getStateDecoder(drawableState: StateSource): Decoder {
        return if (sourceType == SOURCE_TYPE.STATE_SET) {
            // A StateSource without a uri throws here.
            val uri = drawableState.uri!!
            UriHelper.checkUri(uri)
            getImageFormat()!!.getDecoder(getResources(), uri)
        } else {
            getDecoder()
        }
    }

    /**
     * Like [getBitmap] this renders a bitmap to the size of the image for a specific
     * [DrawableState]
     *
     * @param drawableState
     * @see Decoder.getBitmap
     */
    fun getBitmap(drawableState: DrawableState?): Bitmap? {
        val decoder = getStateDecoder(drawableState)
        val size = decoder.size
        return decoder.getBitmap(size.width, size.height, true, drawableState)
    }

    fun getStateDecoder(drawableState: DrawableState?): Decoder {
        if (sourceType != SOURCE_TYPE.STATE_SET) {
            return getDecoder()
        }
        // For state sets, each state is tested with StateSet.stateSetMatches against the requested
        // state; of the matching states the one with the most leading states in the requested
        // state wins as bestState, the last one on a tie.
        val states = stateList!!
        // A null drawableState throws here for state set sources; other source types return before
        // this line.
        val requested = drawableState!!.state
        var bestState: DrawableState? = null
        var bestOverlap = -1
        for (state in states) {
            if (StateSet.stateSetMatches(state.state, requested)) {
                var currentOverlap = 0
                for (aState in state.state) {
                    var match = false
                    for (d in requested) {
                        if (d == aState) {
                            match = true
                            break
                        }
                    }
                    if (match) {
                        currentOverlap++
                    } else {
                        break
                    }
                }
                if (currentOverlap >= bestOverlap) {
                    bestOverlap = currentOverlap
                    bestState = state
                }
            }
        }
        // The best state's own source is decoded; with no matching state the first state source is.
        return if (bestState != null && stateSourceList!!.isNotEmpty()) {
            val uri = stateSourceList.first { it.drawableState === bestState }.uri!!
            UriHelper.checkUri(uri)
            getImageFormat()!!.getDecoder(getResources(), uri)
        } else {
            val uri = stateSourceList!![0].uri!!
            UriHelper.checkUri(uri)
            getImageFormat()!!.getDecoder(getResources(), uri)
        }
    }

    /**
     * Render util the Drawable to a new Bitmap With the giving size.
     * To change some Encoder information please see [Decoder]
     * if required.
     *
     * @param viewPortWidth  The Width of Result Bitmap
     * @param viewPortHeight The Height of Result Bitmap
     * @see Decoder.getBitmap
     */
    @JvmOverloads
    fun getBitmap(viewPortWidth: Int, viewPortHeight: Int, animated: Boolean = false): Bitmap? {
        return getBitmap(viewPortWidth, viewPortHeight, animated, null as DrawableState?)
    }

    fun getBitmap(viewPortWidth: Int, viewPortHeight: Int, animated: Boolean, drawableState: IntArray?): Bitmap? {
        return getBitmap(viewPortWidth, viewPortHeight, animated, DrawableState(drawableState))
    }

    fun getBitmap(viewPortWidth: Int, viewPortHeight: Int, animated: Boolean, drawableState: DrawableState?): Bitmap? {
        val stateDecoder = getStateDecoder(drawableState)
        return stateDecoder.getBitmap(viewPortWidth, viewPortHeight, animated, drawableState)
    }

    /**
     * Render util the Drawable to a new Bitmap With this rect clip section.
     *
     * @param renderWorldRect  World screen coordinates
     * @param rectInImageSpace Image space coordinates
     * @see Decoder.getBitmap
     */
    fun getBitmap(renderWorldRect: RectF, rectInImageSpace: RectF): Bitmap? {
        return getDecoder().getBitmap(renderWorldRect, rectInImageSpace)
    }

    /**
     * Like `getBitmap(RectF, RectF)` but it has provider input rectangles with pixel value input
     *
     * @param worldRect   World screen coordinates
     * @param srcRect Image space coordinates
     * @see Decoder.getBitmap
     */
    fun getBitmap(worldRect: Rect, srcRect: Rect): Bitmap? {
        return getDecoder().getBitmap(RectF(worldRect), RectF(srcRect))
    }

    /**
     * Like `getBitmap(RectF, RectF)` but it has provider input rectangles with mixed value type input
     *
     * @param worldRect
     * @param srcRect
     * @see Decoder.getBitmap
     */
    fun getBitmap(worldRect: RectF, srcRect: Rect): Bitmap? {
        return getDecoder().getBitmap(worldRect, RectF(srcRect))
    }

    /**
     * Render the region described by a [MultiRect] with the given rotation.
     *
     * @param worldRect
     * @param rotationDeg
     * @see Decoder.getBitmap
     */
    fun getBitmap(worldRect: MultiRect, rotationDeg: Int): Bitmap? {
        return getDecoder().getBitmap(worldRect, rotationDeg)
    }

    /**
     * Like `getBitmap(RectF, RectF)` but it has provider input rectangles with mixed value type input
     *
     * @param worldRect
     * @param srcRect
     * @see Decoder.getBitmap
     */
    fun getBitmap(worldRect: Rect, srcRect: RectF): Bitmap? {
        return getDecoder().getBitmap(RectF(worldRect), srcRect)
    }

    /**
     * Creates a StateListDrawable with a bitmap of the given size for each available state.
     */
    fun createStateListDrawable(size: ImageSize): StateListDrawable {
        val drawable = StateListDrawable()
        val stateList = getStateList()
        // With an explicit state list each state gets its own bitmap; otherwise one bitmap is
        // added under the empty state set, which matches every state.
        if (stateList != null && stateList.isNotEmpty()) {
            for (state in stateList) {
                drawable.addState(state.state, BitmapDrawable(SdkUtils.getAppResources(), getBitmap(size.width, size.height, true, state)))
            }
            return drawable
        }
        drawable.addState(IntArray(0), BitmapDrawable(SdkUtils.getAppResources(), getBitmap(size.width, size.height, true)))
        return drawable
    }

    /**
     * Recycles the decoder, if one was created.
     */
    fun recycle() {
        decoder?.recycle()
    }

    /**
     * if this store a supported source
     *
     * @return isSupportedImage
     */
    fun isSupportedImage(): Boolean {
        // Uris with the scheme "VESDK" are always reported as unsupported without decoding.
        return if (uri != null && "VESDK" == uri!!.scheme) {
            false
        } else !getSize().isEmpty
    }

    /**
     * If this source type is a staticResource it return true
     * otherwise it can't be ensured that this `Sticker` is a
     * static or not.
     *
     * @return If we are sure that this Sticker will render every time the same output.
     */
    fun isStaticImage(): Boolean {
        // The result is cached on first call; create(resourceId, animated) can preset it and skip
        // this check.
        return if (isStaticBitmap == null) {
            // Only resources can be static: XML drawables never are, and GIF resources are not
            // when a GIF decoder is available.
            this.isStaticBitmap = sourceType == SOURCE_TYPE.RESOURCE
                    && (!BitmapConstants.hasExtension(resourceId, "xml")
                    && (!ImageFileFormat.hasGifDecoder || !BitmapConstants.hasExtension(resourceId, "gif")))
            isStaticBitmap!!
        } else {
            isStaticBitmap!!
        }
    }

    /**
     * return rotation by Exif info or by Metadata of a video
     *
     * @return the rotation of the image
     */
    fun getRotation(): Int {
        // -1 marks the rotation as not yet read; the decoder is asked only once.
        if (rotation == -1) {
            rotation = getDecoder().rotation
        }
        return rotation
    }

    /**
     * Return size of the current image
     *
     * @return Image size
     */
    fun getSize(): ImageSize {
        var imageSize = imageSize

        if (imageSize == null) {
            // Off the UI thread the size is decoded directly; on the UI thread the decode runs on
            // a worker thread while this thread polls.
            imageSize = if (!ThreadUtils.thisIsUiThread()) {
                getDecoder().size
            } else {
                val sizeResult = ThreadUtils.SizeResult()
                sizeResult.done.set(false)
                var failure: Throwable? = null
                Thread {
                    try {
                        computeSize(sizeResult)
                    } catch (e: Throwable) {
                        failure = e
                        sizeResult.done.set(true)
                    }
                }.start()

                // The UI thread waits in 1 ms steps until the worker sets done; a decoder failure
                // on the worker also sets done and is thrown here, as it is off the UI thread.
                while (!sizeResult.done.get()) {
                    Thread.sleep(1)
                }
                failure?.let { throw it }

                // The result is taken from sizeResult and the shared field is cleared so it does
                // not hold the size afterwards.
                sizeResult.size.also {
                    sizeResult.size = null
                }
            }

            // The size is cached, so later calls skip decoding; invalidate resets it for canvas
            // decoders.
            this.imageSize = imageSize
        }
        return imageSize!!
    }

    /**
     * Returns the available drawable states
     */
    fun getStateList(): Array<DrawableState>? {
        if (stateList != null) {
            return stateList
        }
        return getDecoder().stateList
    }

    /**
     * Return true if this image supports [DrawableState]
     *
     * @return is possible stateful
     */
    fun isStateful(): Boolean {
        // A static image is never stateful, even when its decoder reports states.
        return !isStaticImage() && (sourceType == SOURCE_TYPE.STATE_SET || getDecoder().isStateful)
    }

    /**
     * Return true if this is image is a vector drawable.
     *
     * @return if is vector drawable
     */
    fun isVector(): Boolean {
        return if (isVector == null) {
            getDecoder().isVector.also {
                isVector = it
            }
        } else {
            isVector!!
        }
    }

    /**
     * Returns the decoder for this source, creating it on first use.
     */
    fun getDecoder(): Decoder {
        // The decoder is created lazily once and cached; later calls return the same instance
        // until recycle.
        var decoder = decoder

        if (decoder == null) {
            when (sourceType) {
                SOURCE_TYPE.STATE_SET -> {
                    val uri = stateSourceList!![0].uri!!
                    UriHelper.checkUri(uri)
                    decoder = getImageFormat()!!.getDecoder(getContext().resources, uri)
                }
                SOURCE_TYPE.RESOURCE -> {
                    decoder = getImageFormat()!!.getDecoder(getContext().resources, resourceId)
                }
                SOURCE_TYPE.CANVAS -> {
                    // Canvas decoders receive the variant and metadata, so copies built with
                    // different metadata render differently.
                    decoder = getImageFormat()!!.getDecoder(getContext(), canvasClass, variant, metadata)
                }
                SOURCE_TYPE.URI -> {
                    val uri = uri!!
                    UriHelper.checkUri(uri)
                    this.uri = uri
                    decoder = getImageFormat()!!.getDecoder(getContext().resources, uri)
                }
                SOURCE_TYPE.VIDEO -> {
                    // Video sources always have a variant; variant!! cannot fail for sources built
                    // by the video constructor.
                    decoder = getImageFormat()!!.getDecoder(getContext(), videoSource!!, variant!!)
                }
                SOURCE_TYPE.NONE -> {
                    decoder = NullDecoder(getContext().resources, 0)
                }
                SOURCE_TYPE.AUDIO_COVER -> {
                    decoder = getImageFormat()!!.getDecoder(getContext(), audioCoverSource!!, variant)
                }
                null -> {}
            }
            this.decoder = decoder
        }

        // A null sourceType, possible after reading a parcel with -1, matches no branch and throws
        // here.
        return decoder!!
    }

    /**
     * Returns a drawable container what is able to draw this image with the current running system
     * and API.
     *
     * @return Drawable container
     */
    fun getDrawable(): Drawable {
        var drawable = drawable

        if (drawable == null) {
            when (sourceType) {
                SOURCE_TYPE.STATE_SET -> {
                    drawable = StateListDrawable()
                    for (state in stateSourceList!!) {
                        // Each state gets its own decoder and drawable, added to the
                        // StateListDrawable in list order; the first matching entry wins when
                        // drawn.
                        drawable.addState(state.drawableState.state, getStateDecoder(state).getDrawable())
                    }
                }
                SOURCE_TYPE.RESOURCE, SOURCE_TYPE.URI, SOURCE_TYPE.CANVAS, SOURCE_TYPE.VIDEO, SOURCE_TYPE.AUDIO_COVER -> {
                    drawable = getDecoder().getDrawable()
                }
                SOURCE_TYPE.NONE -> {
                    // A NONE source draws nothing and reports itself as fully transparent.
                    drawable = object : Drawable(), FSDraw {
                        override fun draw(canvas: Canvas) {}
                        override fun setAlpha(alpha: Int) {}
                        override fun setColorFilter(colorFilter: ColorFilter?) {}
                        override fun getOpacity() = PixelFormat.TRANSPARENT
                    }
                }
                null -> {}
            }
            this.drawable = drawable
        }
        return drawable!!
    }

    /**
     * Returns the stored Resource or Source Uri otherwise null
     *
     * @return source Uri or null
     */
    fun getUri(): Uri? {
        return when (sourceType) {
            // Resources are turned into a uri on demand; other non-uri sources return null.
            SOURCE_TYPE.RESOURCE -> Decoder.resourceToUri(getResources(), resourceId)
            SOURCE_TYPE.URI -> uri
            else -> null
        }
    }

    /**
     * If this is a resource source type return the resource id otherwise throws a RuntimeException
     *
     * @return Android original resource id
     */
    fun getResourceId(): Int {
        // Callers should check hasResourceId first; every non-resource source throws
        // NonStaticResourceException.
        if (!hasResourceId()) {
            throw NonStaticResourceException()
        }
        return resourceId
    }

    /**
     * returns the input stream for this image.
     * this only works if this source loads to a uri.
     *
     * @return the InputStream, or null if the source is not a uri
     */
    @Throws(FileNotFoundException::class)
    fun getRawStream(): InputStream? {
        val uri = getUri()
        return if (uri != null) {
            UriHelper.checkUri(uri)
            BufferedInputStream(Decoder.getInputStream(uri))
        } else null
    }

    /**
     * Makes the decoder apply the exif rotation
     */
    fun fixExifRotation() {
        // The flag is stored so a source read back from a parcel re-applies the rotation to its
        // new decoder.
        fixExifRotation = true
        getDecoder().fixExifRotation()
    }

    /**
     * If this a resource id container or not
     *
     * @return If contain resource return true
     */
    fun hasResourceId(): Boolean {
        return sourceType == SOURCE_TYPE.RESOURCE
    }

    /**
     * returns true if this image source provides the given provider
     *
     * @return true if this resource varianted to the provider
     */
    fun hasProvider(providerName: String): Boolean {
        return providerName == this.providerName
    }

    /**
     * Returns the first static PROVIDER_NAME found walking from clazz up to Object, or null if
     * none declares it.
     */
    fun searchProviderField(clazz: Class<*>): String? {
        return try {
            val declaredField = clazz.getDeclaredField("PROVIDER_NAME")
            // get(null) reads the field as static; a non-static field throws and the search moves
            // on to the superclass.
            declaredField.get(null) as String?
        } catch (e: ReflectiveOperationException) {
            val superclass = clazz.superclass
            if (superclass == null) null else searchProviderField(superclass)
        }
    }

    /**
     * Logs a warning if a bitmap resource lies in a density scaled drawable folder.
     */
    fun logErrorIfScaledResource() {
        if (sourceType == SOURCE_TYPE.RESOURCE) {
            try {
                val value = TypedValue()
                getResources().getValue(resourceId, value, true)
                val path = value.string.toString()
                // Only bitmap files in density-scaled drawable folders are reported; nodpi, raw
                // and XML resources are skipped.
                if (!path.contains("/drawable-nodpi") && !path.contains("/raw") && path.contains("/drawable")
                        && !path.endsWith(".xml")) {
                    SentryLogcatAdapter.w("ImageSource",
                            "Critical Warning: Please put your image resource \"" + path
                            + "\" into the \"res/drawable-nodpi/\" folder! https://developer.android.com/guide/practices/screens_support.html#DensityConsiderations")
                }
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        /**
         * Storage for the Default Theme
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var defaultThemeContext: Context = SdkUtils.getContext()

        /**
         * Create a new ImageSource from a ResourceId
         *
         * @param resourceId the Resource id of the new Source
         * @see ImageSource
         */
        @JvmStatic
        fun create(resourceId: Int): ImageSource {
            return ImageSource(resourceId)
        }

        /**
         * Create a new ImageSource from a ResourceId
         *
         * @param resourceId the Resource id of the new Source
         * @param animated if false the source is treated as a static bitmap
         * @see ImageSource
         */
        @JvmStatic
        fun create(resourceId: Int, animated: Boolean): ImageSource {
            val source = ImageSource(resourceId)
            source.isStaticBitmap = !animated
            return source
        }

        /**
         * Create a new ImageSource from a list of state sources
         *
         * @see ImageSource
         */
        @JvmStatic
        fun create(vararg stateSources: StateSource): ImageSource {
            return ImageSource(*stateSources)
        }

        /**
         * Create a new ImageSource from an Uri
         *
         * @param uri The Uri of the new Source
         * @see ImageSource
         */
        @JvmStatic
        fun create(uri: Uri): ImageSource {
            return ImageSource(uri)
        }

        /**
         * Create a new ImageSource from file
         *
         * @param file The Absolute path of the new Source
         * @see ImageSource
         */
        @JvmStatic
        fun create(file: File): ImageSource {
            return create(Uri.fromFile(file))
        }

        /**
         * Create a new ImageSource from a VectorDrawable
         *
         * @param canvasClass A Class what extends [CanvasDecoderDrawable]
         * @see ImageSource
         */
        @JvmStatic
        fun create(canvasClass: Class<out CanvasDecoderDrawable>): ImageSource {
            return ImageSource(canvasClass, null)
        }

        /**
         * Create a new ImageSource from a VectorDrawable
         *
         * @param canvasClass A Class what extends [CanvasDecoderDrawable]
         * @param variant the variant of the canvasClass to render
         * @see ImageSource
         */
        @JvmStatic
        fun create(canvasClass: Class<out CanvasDecoderDrawable>, variant: Int): ImageSource {
            return ImageSource(canvasClass, variant)
        }

        /**
         * Create a new ImageSource from a VideoSource with index 0
         *
         * @param videoSource the VideoSource to read frames from
         * @see ImageSource
         */
        @JvmStatic
        fun create(videoSource: VideoSource): ImageSource {
            return ImageSource(videoSource, 0)
        }

        /**
         * Create a new ImageSource from a VideoSource and with the preset index
         *
         * @param videoSource the VideoSource to read frames from
         * @param variant Use this index to get the `VideoFrame` of the `videoSource`
         * @see ImageSource
         */
        @JvmStatic
        fun create(videoSource: VideoSource, variant: Int): ImageSource {
            return ImageSource(videoSource, variant)
        }

        /**
         * Create a new ImageSource from an AudioSource
         *
         * @param audioSource a AudioSource to read the metadata from for a possible art-work image
         * @see ImageSource
         */
        @JvmStatic
        fun create(audioSource: AudioSource): ImageSource {
            return ImageSource(audioSource)
        }

        /**
         * Create a new ImageSource from any ImageSource and a metadata set
         *
         * @param source a canvas Image Source what supports metadata
         * @param metadata the metadata used for the ImageSource
         * @see ImageSource
         */
        @JvmStatic
        fun create(source: ImageSource, metadata: Map<String, String>): ImageSource {
            return ImageSource(source, metadata)
        }

        @JvmStatic
        fun getResources(): Resources {
            return defaultThemeContext.resources
        }

        @JvmStatic
        fun readFormat(stream: InputStream): ImageFileFormat {
            var inputStream = stream

            // BufferedInputStream is needed because mark/reset is only supported there; a raw
            // stream may throw on reset.
            if (inputStream !is BufferedInputStream) {
                inputStream = BufferedInputStream(inputStream)
            }

            // Marking with Integer.MAX_VALUE keeps the read limit from invalidating the mark, so
            // reset always returns to the first byte.
            inputStream.mark(Integer.MAX_VALUE) // Mark the whole file
            val buffer = ByteArray(12)

            inputStream.reset()
            // Twelve bytes are read for the signature check; a shorter file leaves the rest of the
            // buffer as zeros.
            inputStream.read(buffer, 0, 12)
            inputStream.reset()
            // The stream is closed here, so the caller's stream cannot be reused after the format
            // is read.
            inputStream.close()

            // When no known signature matches, the data is treated as JPEG rather than
            // unsupported.
            val signature = FileSignature.readSignature(buffer) ?: return ImageFileFormat.JPEG

            return when (signature) {
                FileSignature.PNG -> ImageFileFormat.PNG
                FileSignature.GIF87a, FileSignature.GIF89a -> ImageFileFormat.GIF
                FileSignature.BMP -> ImageFileFormat.BMP
                FileSignature.JPEG_RAW,
                FileSignature.JPEG_EXIF,
                FileSignature.JPEG_JFIF,
                FileSignature.JPEG_UNKNOWN -> ImageFileFormat.JPEG
                FileSignature.WEBP -> ImageFileFormat.WEBP
                FileSignature.XML -> ImageFileFormat.XML_DRAWABLE
                FileSignature.HEIC -> ImageFileFormat.HEIC
                else -> ImageFileFormat.UNSUPPORTED
            }
        }

        /**
         * read and return the [ImageFileFormat] for the resource id
         *
         * @param resourceId the android resource
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun readFormat(resourceId: Int): ImageFileFormat {
            return try {
                val value = TypedValue()
                SdkUtils.getAppResources().getValue(resourceId, value, true)
                val value1 = value.string.toString().lowercase()
                // The extension is taken after the last dot; with no dot, lastIndexOf returns -1
                // and the whole path is used, which falls through to sniffing the content.
                val fileExtension = value1.substring(value1.lastIndexOf(".") + 1).lowercase()
                when (fileExtension) {
                    "jpg", "jpeg" -> ImageFileFormat.JPEG
                    "png" -> ImageFileFormat.PNG
                    "gif" -> ImageFileFormat.GIF
                    "webp" -> ImageFileFormat.WEBP
                    "bmp" -> ImageFileFormat.BMP
                    "xml" -> ImageFileFormat.XML_DRAWABLE
                    else -> readFormat(Decoder.getInputStream(Decoder.resourceToUri(getResources(), resourceId)!!))
                }
            } catch (notFound: Resources.NotFoundException) {
                // A missing resource id yields UNSUPPORTED instead of throwing.
                ImageFileFormat.UNSUPPORTED
            }
        }

        /**
         * write content to file
         *
         * @return file location
         */
        private fun createFileFromBase64String(base64String: String): Uri {
            // The base64 text is hashed as UTF-8 bytes, so the same string always yields the same
            // file name prefix.
            val byteContainer: ByteArray = try {
                base64String.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
            val fileName: String

            try {
                val md = MessageDigest.getInstance("SHA1")
                md.reset()
                md.update(byteContainer)
                val digest: ByteArray = md.digest()

                val sb = StringBuilder(digest.size * 2)
                for (b in digest)
                    // Adding 256 to a signed byte gives 256..511, whose hex is three digits;
                    // dropping the first leaves two zero-padded digits, e.g. byte -1 gives
                    // 255+256=511 = "1ff" -> "ff".
                    sb.append((b + 256).toString(16).substring(1))

                fileName = sb.toString()
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            }

            // createTempFile appends a random part to the prefix, so equal strings still get
            // distinct files.
            val file = File.createTempFile(fileName, ".tmp")
            // The temp file is deleted only when the JVM exits normally.
            file.deleteOnExit()

            try {
                BufferedOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(file), file)).use { out ->
                    val bytes = Base64.decode(byteContainer, 0)
                    out.write(bytes)
                }
            } catch (e: IOException) {
                // A write failure is only logged; the uri of a possibly empty file is still
                // returned.
                e.printStackTrace()
            }

            return Uri.fromFile(file)
        }

        /**
         * Set the context you want to use for loading/scaling images.
         *
         * @param context
         */
        @JvmStatic
        fun setContextThemeWrapper(context: ContextThemeWrapper) {
            defaultThemeContext = context
        }

        /**
         * Decodes an image from a Base64 encoded image string by writing it to a temporary file.
         *
         * @param imageString The base64 encoded image string
         * @return the ImageSource of the temporary file
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createFromBase64String(imageString: String): ImageSource {
            return ImageSource(createFileFromBase64String(imageString))
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(parcel: Parcel): ImageSource {
                return ImageSource(parcel)
            }

            override fun newArray(size: Int): Array<ImageSource?> {
                return arrayOfNulls(size)
            }
        }
    }

    private fun computeSize(it: ThreadUtils.SizeResult) {
        // The size is written before done is set, so the waiting thread sees the size once it
        // reads done as true.
        it.size = getDecoder().size
        it.done.set(true)
    }

    /**
     * The kinds of sources an ImageSource can wrap
     */
    enum class SOURCE_TYPE {
        STATE_SET,
        RESOURCE,
        CANVAS,
        VIDEO,
        AUDIO_COVER,
        URI,
        NONE
    }

    @Deprecated("")
    class UnsupportedFormatException : RuntimeException("Unsupported Format")

    class NonStaticResourceException : RuntimeException("Can't get resource id from a Non-Resource-ImageFile please check hasResourceId()")

    class UnsupportedSourceException : RuntimeException("Unsupported Input-Source Type")

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match the parcel constructor exactly; any change must be made in both
     * places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // A null sourceType is written as -1 and read back as null.
            writeInt(sourceType?.ordinal ?: -1)
            writeParcelable(uri?.encodeForParcel(), flags)
            writeInt(resourceId)
            writeParcelable(imageSize, flags)
            writeSerializable(imageFormat)
            writeInt(rotation)
            writeInt(if (fixExifRotation) 1 else 0)
            // Nullable booleans use 2 for null, 1 for true and 0 for false.
            writeInt(if (isVector == null) 2 else if (isVector == true) 1 else 0)
            writeInt(if (isStaticBitmap == null) 2 else if (isStaticBitmap == true) 1 else 0)
            writeSerializable(canvasClass)
            writeSerializable(metadata)
            writeString(providerName)
            writeParcelableArray(stateSourceList, flags)
            writeParcelable(videoSource, flags)
            writeValue(variant)
            writeInt(variantCount)
            writeParcelable(audioCoverSource, flags)
        }
    }

    constructor(parcel: Parcel) {
        val sourceTypeInt = parcel.readInt()
        // Reading relies on the enum ordinal, so reordering SOURCE_TYPE breaks parcels written
        // earlier.
        sourceType = if (sourceTypeInt == -1) null else SOURCE_TYPE.values()[sourceTypeInt]
        uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)?.decodeFromParcel()
        resourceId = parcel.readInt()
        imageSize = parcel.readParcelable(ImageSize::class.java.classLoader)
        imageFormat = parcel.readSerializable() as ImageFileFormat?
        rotation = parcel.readInt()
        fixExifRotation = parcel.readInt() != 0
        isVector = parcel.readInt().let { if (it == 2) null else it == 1 }
        isStaticBitmap = parcel.readInt().let { if (it == 2) null else it == 1 }
        canvasClass = parcel.readSerializable() as Class<out CanvasDecoderDrawable>?
        metadata = parcel.readSerializable() as HashMap<String, String>?
        providerName = parcel.readString()
        // Parcel returns a Parcelable[], so the entries are copied into a typed array
        stateSourceList = parcel.readParcelableArray(StateSource::class.java.classLoader)?.let { array ->
            Array(array.size) { index -> array[index] as StateSource }
        }
        stateList = stateSourceList?.let { Array(it.size) { index -> it[index].drawableState } }
        videoSource = parcel.readParcelable(VideoSource::class.java.classLoader)
        variant = parcel.readValue(Int::class.java.classLoader) as Int?
        variantCount = parcel.readInt()
        audioCoverSource = parcel.readParcelable(AudioSource::class.java.classLoader)

        // The decoder is not parcelled, so the exif rotation is applied again to the new decoder.
        if (fixExifRotation) {
            getDecoder().fixExifRotation()
        }
    }

    /**
     * NONE, CANVAS and STATE_SET sources are never equal to another instance, only to themselves.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ImageSource

        if (sourceType != other.sourceType) return false

        when (sourceType) {
            SOURCE_TYPE.NONE -> return false
            SOURCE_TYPE.RESOURCE -> return resourceId == other.resourceId
            SOURCE_TYPE.URI -> return uri == other.uri
            SOURCE_TYPE.CANVAS -> return false
            // Video and audio sources compare by identity of the wrapped source, not by value.
            SOURCE_TYPE.VIDEO -> return videoSource === other.videoSource && variant == other.variant
            SOURCE_TYPE.STATE_SET -> return false
            SOURCE_TYPE.AUDIO_COVER -> return audioCoverSource === other.audioCoverSource
            null -> {}
        }

        return false
    }

    /**
     * hashCode uses only resourceId, videoSource and uri, so equal sources always give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result: Int = resourceId
        result = 31 * result + (videoSource?.hashCode() ?: 0)
        result = 31 * result + (uri?.hashCode() ?: 0)
        return result
    }

    /**
     * Returns an ImageSource of the same source with the given variant
     *
     * @param fileName the variant index
     */
    fun getVariant(fileName: Int): ImageSource {
        return when (sourceType) {
            // Only video and canvas sources take the requested variant; others return a fresh copy
            // of the same source.
            SOURCE_TYPE.NONE -> create(0)
            SOURCE_TYPE.STATE_SET -> create(*stateSourceList!!)
            SOURCE_TYPE.RESOURCE -> create(resourceId)
            SOURCE_TYPE.URI -> create(uri!!)
            SOURCE_TYPE.VIDEO -> create(videoSource!!, fileName)
            SOURCE_TYPE.CANVAS -> create(canvasClass!!, fileName)
            else -> throw RuntimeException("unhandled source")
        }
    }

    /**
     * The variant index of this source
     */
    val variantIndex: Int
        get() = variant!!

    /**
     * @return the number of available variants
     */
    fun getVariantCount(): Int {
        return variantCount
    }

    /**
     * encode the local stored image into a data string
     *
     * @return data string
     */
    fun getAsBase64(): String {
        val outStream = ByteArrayOutputStream()
        try {
            when (getImageFormat()) {
                // These formats are copied byte for byte from the decoder's uri; other formats are
                // rendered to a bitmap and encoded as PNG.
                ImageFileFormat.UNSUPPORTED, ImageFileFormat.JPEG, ImageFileFormat.GIF, ImageFileFormat.PNG -> {
                    val inputStream = Decoder.getInputStream(getDecoder().uri)
                    val buffer = ByteArray(16384)
                    var len = inputStream.read(buffer, 0, buffer.size)
                    while (len != -1) {
                        outStream.write(buffer, 0, len)
                        len = inputStream.read(buffer, 0, buffer.size)
                    }
                }
                else -> {
                    val bitmap = getBitmap()
                    // PNG is lossless, so the quality value 0 has no effect on the output.
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 0, outStream)
                }
            }
            val result = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP)
            outStream.close()
            return result
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // An IOException results in an empty string rather than an exception.
        return ""
    }

    /**
     * Returns the [ImageFileFormat].
     *
     * @return the ImageFileFormat of this ImageSource, that of the first state for state sets
     */
    fun getImageFormat(): ImageFileFormat? {
        if (imageFormat == null) {
            try {
                // State sets are read as one format, that of their first state's uri.
                imageFormat = when (sourceType) {
                    SOURCE_TYPE.STATE_SET -> readFormat(Decoder.getInputStream(stateSourceList!![0].uri))
                    SOURCE_TYPE.RESOURCE -> readFormat(resourceId)
                    SOURCE_TYPE.URI -> {
                        val uri = uri!!
                        UriHelper.checkUri(uri)
                        this.uri = uri
                        readFormat(Decoder.getInputStream(uri))
                    }
                    SOURCE_TYPE.VIDEO -> ImageFileFormat.VIDEO
                    SOURCE_TYPE.CANVAS -> ImageFileFormat.CANVAS
                    SOURCE_TYPE.NONE -> ImageFileFormat.UNSUPPORTED
                    SOURCE_TYPE.AUDIO_COVER -> ImageFileFormat.AUDIO_COVER
                    else -> null
                }
            } catch (e: IOException) {
                e.printStackTrace()
                imageFormat = ImageFileFormat.UNSUPPORTED
            } catch (e: SecurityException) {
                e.printStackTrace()
                imageFormat = ImageFileFormat.UNSUPPORTED
            }
        }

        return imageFormat
    }

    private var metadata: HashMap<String, String>? = null

    /**
     * Get the current metadata map as long as this is a [CanvasDecoder]
     */
    fun getMetadata(): Map<String, String>? {
        val metadata = metadata ?: return null
        // A copy is returned, so callers cannot change the metadata the decoder uses.
        return HashMap(metadata)
    }

    /**
     * Invalidates a canvas decoder and resets the cached size
     */
    fun invalidate() {
        val decoder = decoder
        // Only canvas decoders are invalidated; for other decoders the cached size is kept.
        if (decoder is CanvasDecoder<*>) {
            decoder.invalidate()

            imageSize = null
        }
    }
}
