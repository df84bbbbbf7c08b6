/*
 * Parcelable descriptions of a tiled frame. FrameEdges wraps each given ImageSource of one side in
 * a FrameTile and leaves absent images null; FrameLayout2 bundles a layout mode with four such
 * sides. Both write their enums as ordinals and their children as nested parcelables. They read
 * everything back in exactly the written order, so writeToParcel and the parcel constructor must
 * change together.
 */
package ly.img.android.pesdk.backend.frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * One side of a tiled frame: an optional start cap, the middle image ([tileMode] says whether it
 * is stretched or repeated) and an optional end cap.
 */
class FrameEdges : Parcelable {
    val startTile: FrameTile?
    val middleTile: FrameTile?
    val endTile: FrameTile?
    val tileMode: FrameTileMode

    /** A side of just a middle image. */
    constructor(middle: ImageSource, tileMode: FrameTileMode) : this(null, middle, tileMode, null)

    constructor(start: ImageSource?, middle: ImageSource?, tileMode: FrameTileMode, end: ImageSource?) {
        // For the left and right sides, a null start or end tile makes FrameCache give that cap
        // zero height.
        startTile = start?.let { FrameTile(it) }
        middleTile = middle?.let { FrameTile(it) }
        endTile = end?.let { FrameTile(it) }
        this.tileMode = tileMode
    }

    private constructor(parcel: Parcel) {
        startTile = parcel.readParcelable(FrameTile::class.java.classLoader)
        middleTile = parcel.readParcelable(FrameTile::class.java.classLoader)
        endTile = parcel.readParcelable(FrameTile::class.java.classLoader)
        // Decoding by ordinal ties the parcel to FrameTileMode's declared order; an ordinal
        // outside its values throws ArrayIndexOutOfBoundsException.
        tileMode = FrameTileMode.values()[parcel.readInt()]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Null tiles are written as null parcelables and read back as null, so optional caps
        // survive the round trip.
        dest.writeParcelable(startTile, flags)
        dest.writeParcelable(middleTile, flags)
        dest.writeParcelable(endTile, flags)
        dest.writeInt(tileMode.ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameEdges> = object : Parcelable.Creator<FrameEdges> {
            override fun createFromParcel(source: Parcel) = FrameEdges(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameEdges>(size)
        }
    }
}

/**
 * The four sides of a tiled frame. The left and right sides carry the corner images as their
 * start (top) and end (bottom) caps.
 */
class FrameLayout2 : Parcelable {
    val mode: FrameLayoutMode
    val topEdges: FrameEdges?
    val leftEdges: FrameEdges?
    val rightEdges: FrameEdges?
    val bottomEdges: FrameEdges?

    constructor(mode: FrameLayoutMode, top: FrameEdges?, left: FrameEdges?, right: FrameEdges?, bottom: FrameEdges?) {
        this.mode = mode
        topEdges = top
        leftEdges = left
        rightEdges = right
        bottomEdges = bottom
    }

    private constructor(parcel: Parcel) {
        // Any side may come back null, as it was written; reading the mode by ordinal depends on
        // FrameLayoutMode's constant order.
        mode = FrameLayoutMode.values()[parcel.readInt()]
        topEdges = parcel.readParcelable(FrameEdges::class.java.classLoader)
        leftEdges = parcel.readParcelable(FrameEdges::class.java.classLoader)
        rightEdges = parcel.readParcelable(FrameEdges::class.java.classLoader)
        bottomEdges = parcel.readParcelable(FrameEdges::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mode.ordinal)
        dest.writeParcelable(topEdges, flags)
        dest.writeParcelable(leftEdges, flags)
        dest.writeParcelable(rightEdges, flags)
        dest.writeParcelable(bottomEdges, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FrameLayout2> = object : Parcelable.Creator<FrameLayout2> {
            override fun createFromParcel(source: Parcel) = FrameLayout2(source)
            override fun newArray(size: Int) = arrayOfNulls<FrameLayout2>(size)
        }
    }
}
