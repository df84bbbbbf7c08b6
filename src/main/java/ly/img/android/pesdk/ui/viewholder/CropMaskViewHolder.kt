/*
 * Binds an aspect item to a list cell that shows a label and a mask preview. It also turns taps on
 * the content area into selection and click events for the owning adapter. bindData sets a label
 * only for an AspectAssetItem and always shows the mask view, while createAsyncData builds a
 * thumbnail whose size scales with screen density.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import com.alrolio.android.R
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.config.CropAspectConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AspectAssetItem
import ly.img.android.pesdk.ui.panels.item.AspectItem
import ly.img.android.pesdk.ui.view.CropMaskView

/**
 * An [DataSourceListAdapter.ItemViewHolder] implementation that shows the label of an [AspectItem]
 * together with a crop mask preview
 */
@Keep
class CropMaskViewHolder(v: View) : DataSourceListAdapter.ItemViewHolder<AspectItem, Bitmap>(v), View.OnClickListener {

    private var currentItemData: AspectItem? = null

    /**
     * The click listener is attached here, so every tap on this view reaches onClick; the non-null
     * assertion requires this id in the layout.
     */
    val contentHolder: View = v.findViewById<View>(R.id.contentHolder)!!.also { it.setOnClickListener(this) }
    private val textView: TextView? = v.findViewById(R.id.label)
    private val maskImage: CropMaskView? = v.findViewById(R.id.aspectImage)

    /**
     * Resolved once per holder, so the same linker serves every item bound later.
     */
    private val assetConfig = stateHandler.getSettings<AssetConfig>(AssetConfig::class.java)
    private val cropAspectAssets = assetConfig.getAssetLinker(CropAspectConfig::class.java)

    override fun bindData(rawItem: AspectItem) {
        currentItemData = rawItem
        val item = rawItem as? AspectAssetItem
        // Items that are not AspectAssetItem get a null label, which clears text left from an
        // earlier binding.
        textView?.text = item?.getLabel(cropAspectAssets)
        maskImage?.visibility = View.VISIBLE
    }

    override fun createAsyncData(item: AspectItem): Bitmap? =
            item?.getThumbnail((64 * uiDensity).roundToInt())


    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    override fun onClick(v: View) {
        // Selection is dispatched before the click event.
        dispatchSelection()
        dispatchOnItemClick()
    }
}
