package ly.img.android.pesdk.backend.exif.modes

import android.os.Parcel
import android.os.Parcelable

/**
 * What the JPEG export does with the EXIF data of the source.
 */
abstract class ExifMode : Parcelable {
    override fun describeContents(): Int = 0
}
