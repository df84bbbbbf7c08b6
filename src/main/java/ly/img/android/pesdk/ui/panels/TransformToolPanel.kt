/*
 * Crop and orientation panel. onAttached puts TransformSettings into edit mode, rebuilds the
 * aspect list from the crop aspect assets and builds the two-button quick row. It binds both lists
 * to adapters with the panel itself as click handler, syncs the selection and the flip state, and
 * then registers the panel for state events. Each click changes TransformSettings and is saved as
 * a local step; the refresh methods read TransformSettings back and mark the matching items.
 * onBeforeDetach leaves edit mode and onDetached unregisters, so registration lasts for one
 * attach.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspectConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.linker.AssetLinker
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AspectAssetItem
import ly.img.android.pesdk.ui.panels.item.AspectItem
import ly.img.android.pesdk.ui.panels.item.CyclingItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The transform (crop) tool: a list of the crop aspects of the settings list's assets, and a row with a rotate and a
 * flip button. Choosing an aspect sets it in [TransformSettings] (which fits the crop rect to it); rotate turns the
 * image a quarter turn counter-clockwise, flip mirrors it horizontally. Each change is a step of the tool's own
 * history. While attached the panel follows TransformSettings' ASPECT and HORIZONTAL_FLIP events (table `F`): the
 * aspect list selects the aspect in use ([refreshTransformOptions]) and the flip button shows the flip state
 * ([updateTransformOptions]).
 */
class TransformToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {

    val transformSettings: TransformSettings = stateHandler[TransformSettings::class.java]

    /**
     * Resolves aspect ids to CropAspectConfig; the list is built from it and every aspect click is
     * resolved through it.
     */
    private val cropAspectAssets: AssetLinker<CropAspectConfig> =
        stateHandler[AssetConfig::class.java].getAssetLinker(CropAspectConfig::class.java)

    /** One item per crop aspect asset, in the order the assets were added. */
    val aspectList = DataSourceArrayList<AspectItem>()

    /**
     * Filled on each attach with the rotate item and the flip toggle, whose types are the OPTION_
     * constants that the click handler matches.
     */
    val quickOptionList = DataSourceArrayList<OptionItem>()

    /**
     * Null until the first attach; while null, the refresh methods return early.
     */
    private var aspectAdapter: DataSourceListAdapter? = null
    private var quickOptionAdapter: DataSourceListAdapter? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_transform

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TransformSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The transform layer is selected while the tool is open.
        transformSettings.setInEditMode(true, true)

        aspectList.set(cropAspectAssets.map { AspectAssetItem(it.id) })
        quickOptionList.set(listOf(
            OptionItem(OPTION_ROTATE, R.string.pesdk_transform_button_rotate, ImageSource.create(R.drawable.imgly_icon_rotate)),
            ToggleOption(OPTION_FLIP, R.string.pesdk_transform_button_flip, ImageSource.create(R.drawable.imgly_icon_horizontal_flip))
        ))

        aspectAdapter = DataSourceListAdapter().also {
            it.setData(aspectList)
            it.onItemClickListener = this
            // The layout must contain both rows: a missing view makes the !! throw
            // NullPointerException.
            panelView.findViewById<HorizontalListView>(R.id.optionList)!!.setAdapter(it)
        }
        quickOptionAdapter = DataSourceListAdapter().also {
            it.setData(quickOptionList)
            it.onItemClickListener = this
            panelView.findViewById<HorizontalListView>(R.id.quickOptionList)!!.setAdapter(it)
        }
        refreshTransformOptions()
        updateTransformOptions()
        // Registered last, after both adapters exist, so the refresh methods find them set when an
        // event arrives.
        stateHandler.registerListener(this)
    }

    override fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int {
        transformSettings.setInEditMode(false, true)
        return super.onBeforeDetach(panelView, isCanceled)
    }

    override fun onDetached() {
        stateHandler.unregisterListener(this)
    }

    /**
     * Any click that reaches the end saves one local step. Unknown types and aspects without an
     * asset return first and save nothing. Adding 270 modulo 360 keeps the rotation within 0 to
     * 270; for example, 90 + 270 = 360 gives 0.
     */
    override fun onItemClick(entity: AdapterEntity) {
        when (entity) {
            is AspectItem -> {
                // An item whose id has no asset is ignored.
                val aspect = entity.getCropAspect(cropAspectAssets) ?: return
                transformSettings.aspect(aspect)
            }
            is OptionItem -> when (entity.type) {
                // 0 → 270 → 180 → 90 → 0.
                OPTION_ROTATE -> transformSettings.setOrientationRotation((transformSettings.orientationRotationValue + 270) % 360)
                OPTION_FLIP -> transformSettings.setHorizontalFlipped(!transformSettings.isHorizontalFlipped)
                else -> return
            }
            else -> return
        }
        saveLocalState()
    }

    /**
     * Selects the item of the aspect in use (TransformSettings.ASPECT); a cycling item that holds it is turned to it.
     */
    fun refreshTransformOptions() {
        val adapter = aspectAdapter ?: return
        // The selection is decided by the id of effectiveAspect.
        val aspectId = transformSettings.effectiveAspect.id
        var selected: AspectItem? = null
        for (item in aspectList) {
            // A cycling item holds several aspects. If one matches, the item is turned to it (an
            // id at position 1 of its items sets currentIndex 1) and redrawn, because its shown
            // aspect changed.
            if (item is CyclingItem) {
                val index = item.items.indexOfFirst { it.id == aspectId }
                if (index >= 0) {
                    item.currentIndex = index
                    adapter.invalidateItem(item)
                    selected = item
                    break
                }
            } else if (item.id == aspectId) {
                selected = item
                break
            }
        }
        // Only the first match is used; when nothing matches, null is passed.
        adapter.setSelection(selected)
    }

    /**
     * Shows the flip state on the flip button (TransformSettings.HORIZONTAL_FLIP).
     */
    fun updateTransformOptions() {
        val adapter = quickOptionAdapter ?: return
        for (option in quickOptionList) {
            // Only the flip item is a toggle; the rotate item is a plain OptionItem with no state
            // to show.
            if (option is ToggleOption && option.type == OPTION_FLIP) {
                option.setToggleState(transformSettings.isHorizontalFlipped)
                adapter.invalidateItem(option)
            }
        }
    }

    companion object {
        const val TOOL_ID = "imgly_tool_transform"
        /**
         * Item types of the quick row, matched in onItemClick and updateTransformOptions.
         */
        const val OPTION_ROTATE = 0
        const val OPTION_FLIP = 1
    }
}
