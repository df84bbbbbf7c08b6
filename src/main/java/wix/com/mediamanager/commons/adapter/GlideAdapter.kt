/*
 * Provides a RecyclerView adapter base that feeds Glide's ListPreloader. Each adapter position
 * maps to one image model, and each model becomes a Glide request. The request is built from the
 * RequestManager obtained when the adapter attaches to a RecyclerView. Subclasses only supply view
 * holders per view type.
 */
package wix.com.mediamanager.commons.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.util.FixedPreloadSizeProvider

import wix.com.mediamanager.commons.log
import wix.com.mediamanager.commons.glide.WixGlideUrl
import wix.com.mediamanager.commons.models.GlideWixImageHolderModel
import wix.com.mediamanager.wixmedia.models.RemoteMediaThumbedItem

abstract class GlideAdapter(initItems: List<*> = emptyList<Any>()) : BaseAdapter(initItems), ListPreloader.PreloadModelProvider<GlideWixImageHolderModel?> {
    protected var requestManager: RequestManager? = null
    /**
     * Every preloaded item is requested at a fixed 128 by 128 size, whatever the real view
     * dimensions are.
     */
    protected var fixedPreloadSizeProvider = FixedPreloadSizeProvider<GlideWixImageHolderModel?>(128, 128)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createViewHolderForViewType(parent.context, viewType)
    }

    abstract fun createViewHolderForViewType(context: Context, viewType: Int): BaseViewHolder

    /**
     * will be called every time you attach new adapter -> make sure you always have request manager
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Until this runs, requestManager is null, so the safe calls in getPreloadRequestBuilder
        // return null and nothing is preloaded.
        requestManager = Glide.with(recyclerView)
    }

    /**
     *
     * @param i
     * The adapter position of the item.
     *
     * @return list of media item at position i
     */
    override fun getPreloadItems(i: Int): List<GlideWixImageHolderModel> {
        // subList(i, i + 1) yields exactly the one item at position i, e.g. i = 3 gives a list
        // holding data[3]; it throws if i is not a valid index.
        return data.subList(i, i + 1)
    }

    /**
     *
     * @param item
     * The MediaItem for which we want a request.
     *
     * @return glide request builder for image/video
     */
    override fun getPreloadRequestBuilder(item: GlideWixImageHolderModel): RequestBuilder<*>? {
        val wixImage = item.wixImage
        val cacheKey = wixImage.getUri()
        log("cache key is $cacheKey", tag = "GlideAdapterPreload")
        // Remote thumbed items load their remote thumb URI with a separate thumbnail request
        // attached, while other items load getUri() directly with animation disabled. Both pass
        // getUri() as the cache key to WixGlideUrl.
        return if (wixImage is RemoteMediaThumbedItem) {
            requestManager?.load(WixGlideUrl(wixImage.getRemoteThumbUri(), cacheKey))
                ?.thumbnail(wixImage.getThumbnailGlideBuilder(requestManager))
                ?.apply(wixImage.getWixImageOptions())
        } else {
            requestManager?.load(WixGlideUrl(wixImage.getUri(), cacheKey))?.apply(wixImage.getWixImageOptions()
                    .dontAnimate())
        }
    }
}
