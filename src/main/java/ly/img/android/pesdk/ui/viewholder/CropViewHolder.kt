/*
 * Binds an aspect item to a cell that shows its label plus either an icon or a drawn aspect shape.
 * It also lets a cycling item step through its entries on repeated taps. bindData first resolves a
 * cycling item to its current entry, so the label and visuals follow currentIndex. onClick
 * advances that index only while the cell is already selected, then asks for a rebind through
 * dispatchInvalidate. A bitmap produced by createAsyncData, when there is one, goes into the icon
 * view.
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
import ly.img.android.pesdk.ui.panels.item.AspectItem
import ly.img.android.pesdk.ui.panels.item.CyclingItem
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/**
 * An [DataSourceListAdapter.ItemViewHolder] implementation that shows the label of an [AspectItem]
 * together with either its icon or a preview of its crop aspect
 */
@Keep
class CropViewHolder(v: View) : DataSourceListAdapter.ItemViewHolder<AspectItem, Bitmap>(v), View.OnClickListener {

    /**
     * Kept so that onClick can tell whether the bound item is a cycling one.
     */
    private var currentItemData: AspectItem? = null

    val contentHolder = v.findViewById<View>(R.id.contentHolder)!!.also { it.setOnClickListener(this) }
    private val textView: TextView? = v.findViewById(R.id.label)
    private val iconView: ImageSourceView? = v.findViewById(R.id.icon)
    private val aspectImage: CropAspectView? = v.findViewById(R.id.aspectImage)

    private val assetConfig = stateHandler.getSettings<AssetConfig>(AssetConfig::class.java)
    private val cropAspectAssets = assetConfig.getAssetLinker(CropAspectConfig::class.java)

    override fun createAsyncData(item: AspectItem): Bitmap? {
        // Image-source items get no thumbnail, because bindData sets their icon directly.
        return if (item.isImageSource)
            null
        else
            item.getThumbnail((64 * uiDensity).roundToInt())
    }

    override fun bindData(rawItem: AspectItem) {
        currentItemData = rawItem
        // For a cycling item the displayed entry is items[currentIndex]; any other item is shown
        // as it is.
        val item = (rawItem as? CyclingItem)?.let {
            it.items[it.currentIndex]
        } ?: rawItem
        textView?.text = item.getLabel(cropAspectAssets)

        if (item.isImageSource) {
            iconView?.let {
                it.visibility = View.VISIBLE
                it.setImageSource(item.getImageSource())
            }
            // Only one of the icon and the aspect view is visible at a time.
            aspectImage?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.INVISIBLE
            aspectImage?.let {
                // A missing crop aspect is treated as free crop, which hides the aspect view.
                val config = item.getCropAspect(cropAspectAssets) ?: CropAspectConfig.FREE_CROP
                if (config.isFree) {
                    it.visibility = View.INVISIBLE
                } else {
                    it.aspect = config.aspectRatio.toFloat()
                    it.visibility = View.VISIBLE
                }

            }
        }
    }

    override fun bindData(item: AspectItem, bitmap: Bitmap?) {
        // A null bitmap, as returned for image-source items, leaves the icon unchanged.
        if (bitmap != null) {
            iconView?.setImageBitmap(bitmap)
        }
    }

    override fun setSelectedState(selected: Boolean) {
        contentHolder.isSelected = selected
    }

    override fun onClick(v: View) {
        val activatedCyclingItem = currentItemData
        // Only a tap on a cycling cell that is already selected cycles it; the first tap just
        // selects it.
        if (contentHolder.isSelected &&
                activatedCyclingItem is CyclingItem) {
            // The modulo wraps the index; with 3 entries, index 2 goes back to 0.
            activatedCyclingItem.currentIndex =
                    (activatedCyclingItem.currentIndex + 1) % activatedCyclingItem.items.size
            dispatchInvalidate()
        }

        dispatchSelection()
        dispatchOnItemClick()
    }
}
