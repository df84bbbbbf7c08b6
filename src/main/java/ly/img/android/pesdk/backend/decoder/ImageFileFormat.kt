package ly.img.android.pesdk.backend.decoder

/**
 * Image file formats the editor tells apart by their file name.
 */
enum class ImageFileFormat(vararg val extensions: String) {
    UNSUPPORTED,
    JPEG("jpg", "jpeg"),
    PNG("png"),
    GIF("gif"),
    WEBP("webp"),
    XML_DRAWABLE("xml");

    companion object {
        @JvmField
        var hasGifDecoder = false

        @JvmStatic
        fun fromName(name: String): ImageFileFormat {
            val extension = name.substringAfterLast('.', "").lowercase()
            return values().firstOrNull { extension in it.extensions } ?: UNSUPPORTED
        }
    }
}
