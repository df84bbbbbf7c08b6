package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.alrolio.android.R
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A layout containing a horizontal list of tab items.
 */
open class ImgLyTabBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ImgLyUIRelativeContainer(context, attrs, 0) {
  private val tabList: HorizontalListView

  /**
   * Content holder used by the tab bar for tabs.
   */
  var tabContentHolder: ImgLyTabContentHolder? = null
    set(contentHolder) {
      field = contentHolder
      // Setting null keeps the old adapter and tabs.
      if (contentHolder == null) {
        return
      }

      tabList.setAdapter(
        DataSourceListAdapter().apply {
          setData(
            DataSourceArrayList<ImgLyTabItem>(contentHolder.pageTitles)
          )
          onItemClickListener = TabItemClickListener(contentHolder, this)
          // Selects the first title, or null when there are no titles.
          setSelection(contentHolder.pageTitles?.getOrNull(INITIAL_TAB))
        }
      )
    }

  companion object {
    /**
     * Set here what ever should be the initial tab.
     */
    const val INITIAL_TAB = 0
  }

  init {
    ImgLyActivity.createStyledInflater(context, 0).inflate(R.layout.imgly_widget_actionbar_tabs, this)

    // The layout must contain a view with id tabList; it is read once and the tab adapter is put
    // on it.
    tabList = findViewById(R.id.tabList)!!

  }
}
