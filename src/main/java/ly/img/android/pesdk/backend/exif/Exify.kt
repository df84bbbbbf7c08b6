package ly.img.android.pesdk.backend.exif

/**
 * EXIF names the export uses.
 */
class Exify {

    /** EXIF tags, by their tag number. */
    enum class TAG(val id: Int) {
        /** How the stored pixels must be turned to be shown upright (1 = as stored). */
        ORIENTATION(0x0112)
    }
}
