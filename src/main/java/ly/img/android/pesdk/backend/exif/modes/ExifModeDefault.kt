/*
 * Parcelable EXIF mode carrying only its variant number; writeToParcel and CREATOR move that
 * single Int, so both sides must agree on it alone.
 */
package ly.img.android.pesdk.backend.exif.modes

import android.os.Parcel
import android.os.Parcelable

/**
 * The default EXIF handling of the JPEG export; [flags] selects its variant.
 */
class ExifModeDefault(val flags: Int) : ExifMode() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // this.flags is the mode's variant, while the flags parameter is Parcelable's write flags
        // and is not stored.
        dest.writeInt(this.flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExifModeDefault> = object : Parcelable.Creator<ExifModeDefault> {
            override fun createFromParcel(source: Parcel): ExifModeDefault = ExifModeDefault(source.readInt())

            override fun newArray(size: Int): Array<ExifModeDefault?> = arrayOfNulls(size)
        }
    }
}
