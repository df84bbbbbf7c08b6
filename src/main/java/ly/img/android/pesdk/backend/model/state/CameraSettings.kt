/*
 * Holds the camera screen's output target and preview colour as settings properties, each declared
 * through settingsProperty with its default. A fresh instance writes to a temporary file, has no
 * user URI, gallery folder or name pattern, and shows a black background. The parcel constructor
 * and CREATOR let the settings cross a Parcel, and CREATOR builds each instance through that
 * constructor.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the camera screen: where a taken picture is written and the colour behind the
 * preview.
 */
open class CameraSettings : ImglySettings {

    // <editor-fold desc="Parcelable and HasState">
    constructor() : super()

    /**
     * This constructor restores the settings from a parcel; CREATOR relies on it.
     */
    constructor(parcel: Parcel) : super(parcel)
    // </editor-fold>

    /**
     * Where the picture goes: a temporary file, [userUri], or a new gallery entry in [directory]
     * named after [fileName].
     */
    var outputType: OutputType by settingsProperty(OutputType.TEMP)

    /**
     * The URI the picture is written to when outputType is USER_URI; null by default.
     */
    var userUri: Uri? by settingsProperty<Uri?>(null)

    /** Gallery folder of the picture (OutputType.GALLERY_URI). */
    var directory: String? by settingsProperty<String?>(null)

    /** File name pattern of the picture (OutputType.GALLERY_URI); the current time when null. */
    var fileName: String? by settingsProperty<String?>(null)

    /** Colour behind the camera preview. */
    var backgroundColor: Int by settingsProperty(Color.BLACK)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            override fun createFromParcel(source: Parcel): CameraSettings = CameraSettings(source)

            // Only allocates the array slots; every entry starts null.
            override fun newArray(size: Int): Array<CameraSettings?> = arrayOfNulls(size)
        }
    }
}
