/*
 * Wraps a parsed `InnerError` and exposes its code, message and type, with a fallback message when
 * none is present. Parceling, equality and hashing all delegate to the wrapped `InnerError`.
 */
package com.stripe.stripeterminal.api

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The `CREATOR` is declared by hand in the companion, so the lint check for a missing creator is
 * suppressed.
 */
@SuppressLint("ParcelCreator")
internal class ApiError(
    private val error: InnerError
) : Parcelable {
    val code: String?
        get() = error.code

    /**
     * A null inner message is replaced by "Unknown API error", so callers always get a non-null
     * string.
     */
    val message: String
        get() = error.message ?: "Unknown API error"

    val type: ApiErrorType
        get() = error.type

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flags argument is not passed on; the inner error is always written with flags 0.
        error.writeToParcel(dest, 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiError) return false
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int {
        return error.hashCode()
    }

    override fun toString(): String {
        return "ApiError(error=$error)"
    }

    class Creator : Parcelable.Creator<ApiError> {
        override fun createFromParcel(parcel: Parcel): ApiError {
            // Reads back exactly what `writeToParcel` wrote, using `InnerError.CREATOR`, so the
            // read and write orders stay matched.
            return ApiError(InnerError.CREATOR.createFromParcel(parcel) as InnerError)
        }

        override fun newArray(size: Int): Array<ApiError?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiError> = Creator()
    }
}
