/*
 * Turns a tab click into a page change by setting the holder's page to the clicked entity's index
 * in the adapter's data source.
 */
package ly.img.android.pesdk.ui.widgets

import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter

class TabItemClickListener(val tabContentHolder: ImgLyTabContentHolder, val adapter: DataSourceListAdapter) : DataSourceListAdapter.ItemClickListener<AdapterEntity> {

  override fun onItemClick(adapterItem: AdapterEntity) {
    tabContentHolder.page = adapter.dataSource.indexOf(adapterItem)
  }
}
