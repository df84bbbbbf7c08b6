/*
 * Identifies file types by their leading bytes, and a null entry in a signature matches any byte.
 */
package ly.img.android.pesdk.backend.model.constant

/**
 * Image file types told apart by the first bytes of the file (their magic number).
 * A null byte in a signature matches any byte.
 */
enum class FileSignature(private vararg val signature: Int?) {
    PNG(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A),
    GIF87a(0x47, 0x49, 0x46, 0x38, 0x37, 0x61),
    GIF89a(0x47, 0x49, 0x46, 0x38, 0x39, 0x61),
    BMP(0x42, 0x4D),
    JPEG_RAW(0xFF, 0xD8, 0xFF, 0xDB),
    JPEG_JFIF(0xFF, 0xD8, 0xFF, 0xE0),
    JPEG_EXIF(0xFF, 0xD8, 0xFF, 0xE1),
    /**
     * This comes after the three longer JPEG entries, so they match first and this catches the
     * rest.
     */
    JPEG_UNKNOWN(0xFF, 0xD8, 0xFF),
    WEBP(0x52, 0x49, 0x46, 0x46, null, null, null, null, 0x57, 0x45, 0x42, 0x50),
    HEIC(null, null, null, null, 0x66, 0x74, 0x79, 0x70, 0x68, 0x65, 0x69, 0x63),
    XML(0x3C, 0x3F, 0x78, 0x6D, 0x6C);

    fun matches(bytes: ByteArray): Boolean {
        // A byte array shorter than the signature never matches.
        if (bytes.size < signature.size) return false
        // Masking with 0xFF turns the signed byte into 0..255 before comparing. For example, the
        // byte -119 becomes 137, which equals 0x89.
        return signature.indices.all { signature[it] == null || signature[it] == (bytes[it].toInt() and 0xFF) }
    }

    /**
     * readSignature tries the entries in declaration order and returns the first match, or null if
     * none match.
     */
    companion object {
        /** The signature the bytes start with, or null for an unknown file type. */
        @JvmStatic
        fun readSignature(bytes: ByteArray): FileSignature? = values().firstOrNull { it.matches(bytes) }
    }
}
