/*
 * Shows a bitmap, resource, drawable or ImageSource. The first three go straight to the platform
 * image view, while an ImageSource that needs decoding becomes pendingContent and starts the
 * background ImageSourceLoader. Results come back through applyContentFromWorker, which switches
 * to the main thread. A result is kept only if its sourceId matches the content still pending;
 * otherwise the loader is restarted for the newer request. Each ContentInfo records the view's
 * scale type and size so the loaded content's size can be judged. A first non-zero size restarts a
 * deferred load, and the view listens to ProviderState while attached.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import ly.img.android.IMGLYProduct
import ly.img.android.SdkUtils
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Image view that can also show an [ImageSource], which is loaded in the background when needed.
 */
open class ImageSourceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs, 0) {

  val product = IMGLYProduct.getProductOfContext(context)
  /**
   * Volatile because BackgroundWatchContentProvider reads it and marks it stale, possibly from
   * another thread.
   */
  @Volatile
  internal var pendingContent: ContentInfo? = null
  @Volatile
  private var currentContent: ContentInfo? = null
  /**
   * The shared index cycles through 1..7 and then 0 across instances, so at most eight distinct
   * loader names are in use.
   */
  private val sourceLoader = ImageSourceLoader(
    "ImageSourceView-SourceLoader-" + ((sourceLoaderIndex + 1) % 8).also { sourceLoaderIndex = it } + System.identityHashCode(null),
    this)
  /**
   * Null when the context has no StateHandler; every later use is null-safe.
   */
  val stateHandler: StateHandler? =
    try {
      StateHandler.fromContext(context)
    } catch (e: StateHandler.StateHandlerNotFoundException) {
      null
    }
  /**
   * Each new ContentInfo takes the next value as its default sourceId, so later requests get
   * larger ids.
   */
  private var sourceCounter = 0

  fun setImageSource(source: ImageSource?) {
    source?.setContext(context)
    setContent(ContentInfo(imageSource = source))
  }

  override fun setImageDrawable(drawable: Drawable?) {
    setContent(ContentInfo(drawable = drawable))
  }

  override fun setImageResource(resourceId: Int) {
    setContent(ContentInfo(resourceId = resourceId))
  }

  override fun setImageBitmap(bitmap: Bitmap?) {
    setContent(ContentInfo(bitmap = bitmap))
  }

  /**
   * When true, the old image stays visible while a new source loads instead of being cleared.
   */
  var lazyUpdate = false

  private fun setContent(content: ContentInfo) {
    // Priority is bitmap, then a non-zero resource id, then drawable, then image source. Any
    // directly applied content cancels a pending load.
    if (content.bitmap != null) {
      pendingContent = null
      super.setImageBitmap(content.bitmap)
    } else if (content.resourceId != 0) {
      pendingContent = null
      super.setImageResource(content.resourceId)
    } else if (content.drawable != null) {
      pendingContent = null
      super.setImageDrawable(content.drawable)
    } else if (content.imageSource != null && content.imageSource != currentContent?.imageSource) {
      if (content.needsLoading) {
        pendingContent = content
        if (!lazyUpdate)
          super.setImageDrawable(null)
        sourceLoader.start()
      } else {
        pendingContent = null
        super.setImageResource(content.imageSource.getResourceId())
      }
    } else if (content.imageSource == null) {
      pendingContent = null
      super.setImageDrawable(null)
    }
    // Cleared so that the provider will hand this content out once.
    content.stale = false
    currentContent = content
  }

  private fun setContentFromWorker(result: ContentInfo) {
    ThreadUtils.runOnMainThread {
      // A result is dropped if a newer request replaced it. If source id 3 is loading and id 4 is
      // set, a late result for 3 fails the check and the loader restarts for 4. Results with an
      // empty size are dropped as well.
      if (pendingContent?.sourceId == result.sourceId && !result.getContentSize().isEmpty) {
        applyContent(this, result)
      } else if (pendingContent != null) {
        sourceLoader.start()
      }
    }
  }

  /**
   * The listener is added on attach and removed on detach, so registration stays balanced.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    stateHandler?.get(ProviderState::class)?.apply {
      listeners.add(this@ImageSourceView)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    stateHandler?.get(ProviderState::class)?.apply {
      listeners.remove(this@ImageSourceView, false)
    }
  }

  final override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Fires only on the change from no size to a real size. The stale flag is reset so the
    // provider hands the pending content out again.
    if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pendingContent != null) {
      pendingContent?.stale = false
      sourceLoader.start()
    }
  }

  companion object {
    private const val NO_ID = 0
    /** Suffix (0..7) of the last loader thread name. */
    private var sourceLoaderIndex = 0
    internal fun applyContent(
      view: ImageSourceView,
      info: ContentInfo
    ) {
      view.setContent(info)
    }

    @Suppress("unused")
    @JvmStatic
    fun applyContentFromWorker(
      view: ImageSourceView,
      info: ContentInfo
    ) {
      view.setContentFromWorker(info)
    }
  }

  inner class ContentInfo(
    @JvmField val sourceId: Int = sourceCounter++,
    @JvmField val resourceId: Int = NO_ID,
    @JvmField val bitmap: Bitmap? = null,
    @JvmField val drawable: Drawable? = null,
    @JvmField val imageSource: ImageSource? = null
  ) {
    var stale: Boolean = false
    /**
     * Fixed at construction: a later scale type change does not affect this content.
     */
    private val scaled: Boolean = scaleType != ImageView.ScaleType.CENTER
    /**
     * Loading is needed unless the source is a static image that has a resource id, which is then
     * set directly.
     */
    val needsLoading: Boolean = imageSource != null && (!imageSource.hasResourceId() || !imageSource.isStaticImage())
    private var viewSize = ImageSize(0, 0, 0)
    private var contentSize = ImageSize(0, 0, 0)

    fun getViewSize(): ImageSize {
      // An unmeasured view posts an update to the main thread, so the value returned here can
      // still be empty.
      if (viewSize.isEmpty) {
        val width = width
        val height = height
        if (width > 0 && height > 0) {
          viewSize = ImageSize(width, height, 0)
        } else {
          ThreadUtils.runOnMainThread {
            viewSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height, 0)
          }
        }
      }
      return viewSize
    }

    fun getContentSize(): ImageSize {
      if (contentSize.isEmpty) {
        // Cached once non-empty. Scaled content takes the view's size. A drawable without an
        // intrinsic size (−1) uses the view's width or height. With nothing set, the size is 1×1.
        contentSize = when {
          scaled -> getViewSize()
          bitmap != null -> ImageSize(bitmap.width, bitmap.height, 0)
          drawable != null -> ImageSize(drawable.intrinsicWidth.takeIf { it > 0 }
            ?: getViewSize().width, drawable.intrinsicHeight.takeIf { it > 0 }
            ?: getViewSize().height, 0)
          resourceId != NO_ID -> {
            // Only the bounds are decoded, not the pixels
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // If decoding fails, BitmapFactory reports -1 for the bounds.
            BitmapFactory.decodeResource(SdkUtils.getResources(), resourceId, options)
            ImageSize(options.outWidth, options.outHeight, 0)
          }
          imageSource != null -> imageSource.getSize()
          else -> ImageSize(1, 1, 0)
        }
      }
      return contentSize
    }
  }
}
