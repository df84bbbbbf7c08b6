/*
 * Pairs a DrawableState with the Uri of its image and makes the pair Parcelable, so it can be
 * passed between Android components. Resource ids are turned into a Uri at construction through
 * Decoder.resourceToUri. writeToParcel writes the uri and then the state, and the Parcel
 * constructor reads them back in that same order.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Describes the source of a drawable for a given [DrawableState].
 */
open class StateSource : Parcelable {

    /**
     * The uri of the resource
     */
    @JvmField
    val uri: Uri

    /**
     * The state as enum of [DrawableState]
     */
    @JvmField
    val drawableState: DrawableState

    constructor(drawableState: DrawableState, uri: Uri) {
        this.uri = uri
        this.drawableState = drawableState
    }

    /**
     * resources must not be null, because resourceToUri dereferences it with !! and would throw a
     * NullPointerException.
     */
    constructor(drawableState: DrawableState, resources: Resources?, resourceId: Int) {
        this.uri = Decoder.resourceToUri(resources, resourceId)
        this.drawableState = drawableState
    }


    constructor(parcel: Parcel) {
        // Reads in the order writeToParcel writes; either read returning null throws here rather
        // than building a partial StateSource.
        this.uri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)!!
        this.drawableState = parcel.readParcelable<DrawableState>(DrawableState::class.java.classLoader)!!
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(drawableState, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StateSource> = object : Parcelable.Creator<StateSource> {
            override fun createFromParcel(source: Parcel): StateSource {
                return StateSource(source)
            }

            override fun newArray(size: Int): Array<StateSource?> {
                return arrayOfNulls<StateSource>(size)
            }
        }
    }
}
