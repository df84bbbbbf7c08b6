/*
 * Splices EXIF metadata from a source JPEG into a newly encoded one. The source's header segments
 * are scanned for the Exif APP1 payload, and matching IFD0 entries get the tag values in place.
 * The payload is written as an APP1 segment right after the new image's start marker, followed by
 * the new image's bytes as they are.
 */
package ly.img.android.pesdk.backend.exif.modes

import android.os.Parcel
import android.os.Parcelable
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import ly.img.android.pesdk.backend.exif.Exify

/**
 * What the JPEG export does with the EXIF data of the source.
 */
abstract class ExifMode : Parcelable {
    override fun describeContents(): Int = 0

    /** Tags the export sets over the source's (the orientation: the exported pixels are turned already). */
    @Transient
    val tags: MutableMap<Exify.TAG, Any> = HashMap()

    /**
     * Writes the JPEG read from [jpeg] to [output] with the EXIF segment of the JPEG [source] (the
     * [tags] set over its values) in place of its own. [complete] tells whether [jpeg] is a whole
     * image or only its header (the rest is appended afterwards); both are copied as they are.
     */
    open fun writeJpegWithExif(source: InputStream, jpeg: InputStream, output: OutputStream, complete: Boolean) {
        // Read and patched before any output is written; without an Exif segment in the source,
        // the new JPEG is copied unchanged.
        val exif = readExifSegment(source)?.also { applyTags(it) }
        val data = DataInputStream(jpeg)
        // SOI of the new image, then the source's EXIF segment right after it.
        output.write(data.readUnsignedByte())
        output.write(data.readUnsignedByte())
        if (exif != null) {
            output.write(0xFF)
            output.write(0xE1)
            // The length field is big-endian and counts its own two bytes: a 1000 byte payload
            // writes 1002, bytes 0x03 and 0xEA.
            output.write((exif.size + 2) shr 8)
            output.write((exif.size + 2) and 0xFF)
            output.write(exif)
        }
        data.copyTo(output)
        output.flush()
    }

    /** The payload of the first APP1 "Exif" segment of a JPEG, or null if it has none. */
    private fun readExifSegment(source: InputStream): ByteArray? {
        val data = DataInputStream(source)
        if (data.readUnsignedByte() != 0xFF || data.readUnsignedByte() != 0xD8) return null
        while (true) {
            if (data.readUnsignedByte() != 0xFF) return null
            val marker = data.readUnsignedByte()
            // Start of scan or end of image: no more header segments.
            if (marker == 0xDA || marker == 0xD9) return null
            // The stored length includes its own two bytes; segments that don't match are read
            // fully to skip them.
            val length = data.readUnsignedShort() - 2
            val payload = ByteArray(length)
            data.readFully(payload)
            // The payload starts with the Exif identifier, so more than 6 bytes means a TIFF
            // header follows.
            if (marker == 0xE1 && length > 6 && String(payload, 0, 4, Charsets.US_ASCII) == "Exif") {
                return payload
            }
        }
    }

    /** Writes the [tags] that are SHORT values into IFD0 of the EXIF payload, where the tag is present. */
    private fun applyTags(payload: ByteArray) {
        // The TIFF header starts after the 6-byte Exif identifier, and its first byte gives the
        // byte order: 'I' for little-endian, otherwise big-endian.
        val tiff = 6
        val littleEndian = payload[tiff] == 'I'.code.toByte()
        fun u16(at: Int) = if (littleEndian) (payload[at].toInt() and 0xFF) or ((payload[at + 1].toInt() and 0xFF) shl 8)
        else ((payload[at].toInt() and 0xFF) shl 8) or (payload[at + 1].toInt() and 0xFF)
        fun u32(at: Int) = if (littleEndian) u16(at) or (u16(at + 2) shl 16) else (u16(at) shl 16) or u16(at + 2)
        // The IFD0 offset sits 4 bytes into the TIFF header and counts from the header's start.
        val ifd0 = tiff + u32(tiff + 4)
        if (ifd0 + 2 > payload.size) return
        for (i in 0 until u16(ifd0)) {
            // Each entry is 12 bytes after a 2-byte count: tag, type, count, then the 4-byte value
            // field at entry + 8; orientation 1 little-endian writes 01 00 there.
            val entry = ifd0 + 2 + i * 12
            if (entry + 12 > payload.size) return
            val tag = tags.entries.firstOrNull { it.key.id == u16(entry) } ?: continue
            val value = (tag.value as? Number)?.toInt() ?: continue
            // A SHORT value sits in the first two bytes of the value field.
            if (littleEndian) {
                payload[entry + 8] = value.toByte()
                payload[entry + 9] = (value shr 8).toByte()
            } else {
                payload[entry + 8] = (value shr 8).toByte()
                payload[entry + 9] = value.toByte()
            }
        }
    }
}
