package ly.img.android.pesdk.ui.widgets

/**
 * Hands out the pending content of the view only once, marking it as taken.
 */
internal class BackgroundWatchContentProvider(private val view: ImageSourceView) : () -> ImageSourceView.ContentInfo? {
  override fun invoke(): ImageSourceView.ContentInfo? {
    val content = view.pendingContent
    // The same content is returned at most once until something clears stale.
    return if (content != null && !content.stale) {
      content.stale = true
      content
    } else null
  }
}
