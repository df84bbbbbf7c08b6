/*
 * Offers picture frames filtered to the current crop aspect and applies the chosen one to
 * FrameSettings. onAttached reads the effective crop aspect from TransformSettings into
 * transformConfig. It then wraps UiConfigFrame's list in frameList with a FrameAspectFilter that
 * reads that aspect, and selects the entry of the current frame. A click resolves the item to its
 * frame asset, writes config, scale and group id, and then dispatches the frame-config event.
 * hasFrame records whether a frame other than imgly_frame_none was set when the panel attached.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView

class FrameToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.ItemClickListener<ly.img.android.pesdk.ui.adapter.AdapterEntity> {

    /**
     * Nullable, so the animators fall back to a 0 slide distance when it is not set.
     */
    var optionList: HorizontalListView? = null

    /**
     * Read by FrameAspectFilter. It must be assigned before the filter is installed, which
     * onAttached does.
     */
    lateinit var transformConfig: ly.img.android.pesdk.backend.model.config.CropAspectConfig
    var hasFrame: Boolean = false
    /**
     * Shows only the items from UiConfigFrame's list that the installed filter accepts.
     */
    val frameList = FilteredDataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.FrameItem>()
    val frameSettings: FrameSettings = stateHandler[FrameSettings::class.java]
    val assetConfig: AssetConfig = stateHandler[AssetConfig::class.java]
    /**
     * Asset map shared by onItemClick and FrameAspectFilter to resolve items to frame configs.
     */
    val frameConfigLinker = assetConfig.getAssetMap(ly.img.android.pesdk.backend.model.config.FrameAsset::class.java)

    val uiConfigFrame: UiConfigFrame = stateHandler[UiConfigFrame::class.java]


    override fun createExitAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(optionTool, "translationY", 0f, optionList?.height?.toFloat() ?: 0f)
            )
            addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
            duration = 300L
        }
    }

    override fun createShowAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionTool, "translationY", optionList?.height?.toFloat() ?: 0f, 0f)
            )
            addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
            duration = 300L
        }
    }

    /**
     * Both FrameSettings and LayerListSettings are recorded for history at level 1.
     */
    override fun getHistoryLevel(): Int {
        return 1
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(FrameSettings::class.java, LayerListSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_frame
    }

    override fun onAttached(context: Context, optionToolView: View) {
        super.onAttached(context, optionToolView)
        optionList = optionToolView.findViewById(R.id.optionList)

        // Assigned before setFilter below, so matches() can read it from the first filtering on.
        transformConfig = stateHandler[TransformSettings::class.java].effectiveAspect

        uiConfigFrame.let {
            frameList.apply {
                setSource(it.frameListValue as DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.FrameItem>)
                setFilter(FrameAspectFilter(this@FrameToolPanel))
            }
        }

        DataSourceListAdapter().let {
            it.setData(frameList)
            // findById may return null when the current frame is filtered out or absent.
            it.setSelection(frameList.findById(frameSettings.frameConfigValue.id))
            it.onItemClickListener = this
            optionList?.adapter = it
        }

        // Captured once per attach, from the frame set at that moment.
        hasFrame = "imgly_frame_none" != frameSettings.frameConfigValue.id
    }

    override fun onDetach() {
        // Edit mode is left on detach only when no frame is selected; with a frame chosen,
        // FrameSettings stays in edit mode.
        if ("imgly_frame_none" == frameSettings.frameConfigValue.id) {
            frameSettings.setInEditMode(false, true)
        }
    }

    override fun onDetached() {
    }

    override fun onItemClick(adapterEntity: ly.img.android.pesdk.ui.adapter.AdapterEntity) {
        (adapterEntity as ly.img.android.pesdk.ui.panels.item.FrameItem).findConfig(frameConfigLinker)!!.let { config ->
            frameSettings.let {
                it.frameConfigValue = config
                it.frameScale = config.scale
                it.groupId = config.hash

                // Dispatched only after config, scale and group id are all written.
                it.dispatchEvent("FrameSettings.FRAME_CONFIG", false)

                // if there is no frame set the scale
                if (!hasFrame) {
                    it.frameScale = config.scale
                }
            }
        }
    }

    /**
     * Shows the frames that fit the current crop aspect (the R8-merged lambda in androidx' colorspace.v); a free crop
     * fits every frame.
     */
    class FrameAspectFilter(private val panel: FrameToolPanel) : FilteredDataSourceIdItemList.ItemFilter<ly.img.android.pesdk.ui.panels.item.FrameItem> {
        /**
         * With a non-free crop, an item without a config is kept (the ?: true); otherwise
         * matchesLimit against the crop aspect decides.
         */
        override fun matches(item: ly.img.android.pesdk.ui.panels.item.AbstractIdItem): Boolean =
            panel.transformConfig.isFree || item.findConfig(panel.frameConfigLinker)?.matchesLimit(panel.transformConfig) ?: true
    }
}
