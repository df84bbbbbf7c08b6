/*
 * Maps each image format to a decoder class name and builds that decoder by reflection, matching
 * one of its constructors to the arguments of the chosen getDecoder overload. When the class can't
 * be loaded or no constructor fits, each overload returns a NullDecoder for the same source, so
 * callers always get a Decoder. Canvas decoders are built directly instead of by reflection.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoder
import ly.img.android.pesdk.backend.decoder.system.NativeSupportedDecoderWithExifRotation
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.decoder.vector.XmlDrawableDecoder

/**
 * The image formats an [ImageSource] can hold, each with the [Decoder] that reads it.
 * Decoders are found by class name, so a decoder that is not part of the build falls back to [NullDecoder].
 */
enum class ImageFileFormat(private val decoderClassName: String?) {
    PNG(NativeSupportedDecoder::class.java.name),
    GIF(NativeSupportedDecoder::class.java.name),
    BMP(NativeSupportedDecoder::class.java.name),
    JPEG(NativeSupportedDecoderWithExifRotation::class.java.name),
    WEBP(NativeSupportedDecoder::class.java.name),
    XML_DRAWABLE(XmlDrawableDecoder::class.java.name),
    HEIC(NativeSupportedDecoderWithExifRotation::class.java.name),
    VIDEO("ly.img.android.pesdk.backend.decoder.VideoThumbnailDecoder"),
    CANVAS(CanvasDecoder::class.java.name),
    AUDIO_COVER(AudioCoverDecoder::class.java.name),
    UNSUPPORTED(null);

    /**
     * Loads the class on every call; a name that can't be found, or UNSUPPORTED's null name, gives
     * null.
     */
    private fun decoderClass(): Class<*>? = try {
        decoderClassName?.let { Class.forName(it) }
    } catch (e: ClassNotFoundException) {
        null
    }

    /**
     * Takes the first public constructor, in the order reflection lists them, whose parameter
     * count equals the argument count and whose parameter types accept every non-null argument; a
     * null argument fits any parameter. The video overload passes (Context, VideoSource, Long), so
     * a (Context, VideoSource, long) constructor fits because box turns long into Long.
     */
    private fun create(vararg args: Any?): Decoder? {
        val decoderClass = decoderClass() ?: return null
        for (constructor in decoderClass.constructors) {
            val types = constructor.parameterTypes
            if (types.size == args.size && types.indices.all { args[it] == null || box(types[it]).isInstance(args[it]) }) {
                return constructor.newInstance(*args) as Decoder
            }
        }
        return null
    }

    /** The decoder for an image resource. */
    fun getDecoder(resources: Resources, resourceId: Int): Decoder =
        create(resources, resourceId) ?: NullDecoder(resources, resourceId)

    /** The decoder for an image file or content uri. */
    fun getDecoder(resources: Resources, uri: Uri): Decoder =
        create(resources, uri) ?: NullDecoder(resources, uri)

    /** The decoder that draws a [CanvasDecoderDrawable] in the given variant with the given metadata. */
    fun getDecoder(context: Context, canvasClass: Class<out CanvasDecoderDrawable>?, variant: Int?, metadata: Map<String, String>?): Decoder =
        canvasClass?.let { CanvasDecoder(context, it, variant, metadata) } ?: NullDecoder(context.resources, 0)

    /** The decoder for the frame of a video at the variant's time (in milliseconds). */
    fun getDecoder(context: Context, videoSource: VideoSource, variant: Int): Decoder =
        create(context, videoSource, variant.toLong()) ?: NullDecoder(context.resources, 0)

    /** The decoder for the cover art of an audio file. */
    fun getDecoder(context: Context, audioSource: AudioSource, variant: Int?): Decoder =
        create(context, audioSource) ?: NullDecoder(context.resources, 0)

    companion object {
        /** True where a GIF decoder that plays animations is present. */
        @JvmField
        var hasGifDecoder = false

        // Varargs hold boxed values, so primitive int and long parameters are compared as Integer
        // and Long; other primitives are left as they are.
        private fun box(type: Class<*>): Class<*> = when (type) {
            Int::class.javaPrimitiveType -> Int::class.javaObjectType
            Long::class.javaPrimitiveType -> Long::class.javaObjectType
            else -> type
        }
    }
}
