/*
 * Pairs a video source with a start and an end time, and lets the three values be written to and
 * restored from a Parcel.
 */
package ly.img.android.pesdk.backend.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * This is an object which describes how long a video Source will be used as a [VideoSegment]
 */
class VideoSegment(val videoSource: VideoSource,
                   val startTime: Long,
                   val endTime: Long) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the source, then the start, then the end; the CREATOR must read them back in exactly
     * this order, or the values get swapped or misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeParcelable(videoSource, flags)
            writeLong(startTime)
            writeLong(endTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSegment> = object : Parcelable.Creator<VideoSegment> {
            // Reads the source with the class loader of VideoSource; if the source comes back
            // null, the non-null assertion throws.
            override fun createFromParcel(source: Parcel): VideoSegment = VideoSegment(
                    source.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!,
                    source.readLong(),
                    source.readLong())

            override fun newArray(size: Int): Array<VideoSegment?> = arrayOfNulls(size)
        }
    }
}
