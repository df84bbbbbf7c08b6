package ly.img.android.pesdk.ui.widgets

import android.view.View
import android.view.ViewGroup
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer

/**
 * Each child view is one tab, so the page count always equals the child count.
 */
open class ImgLyTabContentHolder protected constructor() : ImgLyUIRelativeContainer(null, null) {

    var tabListener: (() -> Unit)? = null

    /**
     * The current active tab index. Setting a page is not supported and throws.
     */
    var page: Int
        get() = 0
        set(page) {
            throw NullPointerException()
        }

    /**
     * Get the number of tabs in this view, one per child view.
     */
    val pageCount: Int
        get() = childCount

    /**
     * Always null; tab titles are never built from the children.
     */
    val pageTitles: List<ImgLyTabItem>?
        get() = null

    /**
     * The child is attached by super before the throw, so it stays in the hierarchy even though
     * the call fails.
     */
    final override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)

        // Refreshing the page tab items is not supported.
        throw NullPointerException()
    }

    /**
     * Same order as addView: the child is added in layout first, then the call throws.
     */
    final override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
        super.addViewInLayout(child, index, params, preventRequestLayout)

        // Refreshing the page tab items is not supported.
        throw NullPointerException()
    }
}
