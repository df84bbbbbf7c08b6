/*
 * Describes an image by URI, size and orientation, with equality and hashing based only on uri. It
 * also supplies Glide request options that cache every variant on disk and decode as ARGB_8888.
 */
package wix.com.mediamanager.commons.models

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

open class WixImage(initUri: String,
               var width: Int = DEFAULT_SIZE_PX,
               var height: Int = DEFAULT_SIZE_PX,
               var orientation: Int = 0,
               var editedUri: String? = null) {

    var uri: String = initUri

    /**
     * Computed once at construction, so later changes to width or height do not update it. A
     * height below 1 counts as 1: 200x0 gives 200, and 128x128 gives 1.0.
     */
    var ratio = width / when {height < 1f -> 1f; else -> height.toFloat() }

    private fun calcWidthByHeight(height: Int) = (height * ratio).toInt()

    private fun calcHeightByWidth(width: Int) = (width / ratio).toInt()

    fun getWixImageOptions() = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_ARGB_8888)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WixImage
        
        // Size, orientation and editedUri are ignored, which matches hashCode using uri alone.
        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }

    override fun toString(): String {
        return "WixImage(uri='$uri', width=$width, height=$height, orientation=$orientation)"
    }

    /**
     * Returns null here; subclasses override this to supply a thumbnail request.
     */
    open fun getThumbnailGlideBuilder(requestManager: RequestManager) : RequestBuilder<Drawable>? {
        return null
    }

    companion object {
        const val DEFAULT_SIZE_PX = 128
    }
}
