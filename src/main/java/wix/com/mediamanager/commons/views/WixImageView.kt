/*
 * Center-cropping image view that loads a remote media item's thumbnail through the caller's Glide
 * RequestManager. The requested size is a fraction of the screen width, set by the album grid's
 * span count. A URI that looks like a GIF is loaded as a bitmap. Any other URI is loaded as a
 * drawable, with a thumbnail request shown while the full image loads. clear cancels the request
 * bound to this view and empties the image.
 */
package wix.com.mediamanager.commons.views

import android.annotation.SuppressLint
import android.content.Context

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import wix.com.mediamanager.album.views.AlbumContentRecyclerView
import wix.com.mediamanager.commons.extensions.screenWidth
import wix.com.mediamanager.commons.extensions.imageBitmap
import wix.com.mediamanager.commons.glide.WixGlideUrl
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

open class WixImageView @JvmOverloads constructor(context: Context) : AppCompatImageView(context) {

    init {
        this.scaleType = ScaleType.CENTER_CROP
    }

    @SuppressLint("CheckResult")
    fun setImage(remoteMediaThumbedItem: RemoteMediaThumbedItem, glide: RequestManager) {
        // The fraction passed is 1 divided by the span count; with 3 columns it is 1/3, so each
        // cell asks for about a third of the screen width.
        val options = remoteMediaThumbedItem.wixImageOptions
                .override(screenWidth(1 / AlbumContentRecyclerView.getSpanCount(context).toFloat())) as RequestOptions
        // This is a substring test on the lowercased URI, so any URI containing ".gif" anywhere
        // takes this branch.
        if (remoteMediaThumbedItem.uri.toLowerCase().contains(".gif")) {
            glide
                    .asBitmap()
                    .load(WixGlideUrl(remoteMediaThumbedItem.getRemoteThumbUri(), remoteMediaThumbedItem.uri))
                    .apply(options)
                    .transition(BitmapTransitionOptions.withCrossFade(250))
                    .into(this)
        } else {
            // The thumbnail request fills the view until the full image arrives, and then the view
            // fades to it over 100 ms instead of the GIF branch's 250 ms.
            glide.asDrawable()
                    .load(WixGlideUrl(remoteMediaThumbedItem.getRemoteThumbUri(), remoteMediaThumbedItem.uri))
                    .thumbnail(remoteMediaThumbedItem.getThumbnailGlideBuilder(glide))
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .into(this)
        }
    }

    /**
     * Clearing through Glide cancels any pending load, so an old request cannot finish later and
     * overwrite a reused view.
     */
    fun clear(glide: RequestManager) {
        glide.clear(this)
        imageBitmap = null
    }
}
