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

/**
 * Tool panel listing frames filtered for the current transform; choosing one writes the frame, its
 * width and its opacity.
 */
class FrameToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.k {

    var optionList: HorizontalListView? = null

    lateinit var transformConfig: ly.img.android.pesdk.backend.model.config.d
    var hasFrame: Boolean = false
    val frameList = FilteredDataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.r>()
    val frameSettings: FrameSettings = stateHandler.h(FrameSettings::class.java)
    val assetConfig: AssetConfig = stateHandler.h(AssetConfig::class.java)
    val frameConfigLinker = assetConfig.D(ly.img.android.pesdk.backend.model.config.f::class.java)

    val uiConfigFrame: UiConfigFrame = stateHandler.h(UiConfigFrame::class.java)


    override fun createExitAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(optionTool, "translationY", 0f, optionList?.height?.toFloat() ?: 0f)
            )
            addListener(ly.img.android.pesdk.utils.x(optionTool))
            duration = 300L
        }
    }

    override fun createShowAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionTool, "translationY", optionList?.height?.toFloat() ?: 0f, 0f)
            )
            addListener(ly.img.android.pesdk.utils.x(optionTool))
            duration = 300L
        }
    }

    /**
     * Frame changes are saved at history level 1 and cover the layer list as well as the frame
     * settings.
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

        // This transform config is read each time the panel attaches, so the frame filter sees the
        // current crop.
        transformConfig = stateHandler.h(TransformSettings::class.java).O()

        uiConfigFrame.let {
            frameList.apply {
                source = it.r.a(it, UiConfigFrame.u[0]) as DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.r>
                filter = androidx.compose.ui.graphics.colorspace.v(this@FrameToolPanel)
            }
        }

        DataSourceListAdapter().let {
            it.g(frameList)
            // The selection is looked up in the filtered list, so a frame that the filter hides is
            // not selected.
            it.h(frameList.findById(frameSettings.O().id))
            it.c = this
            optionList?.adapter = it
        }

        // This is fixed at attach time, so choosing frames afterwards does not change it.
        hasFrame = "imgly_frame_none" != frameSettings.O().id
    }

    override fun onDetach() {
        // Leaving with the none frame selected switches frame settings off.
        if ("imgly_frame_none" == frameSettings.O().id) {
            frameSettings.J(false, true)
        }
    }

    override fun onDetached() {
    }

    override fun onItemClick(adapterEntity: ly.img.android.pesdk.ui.adapter.a?) {
        (adapterEntity as ly.img.android.pesdk.ui.panels.item.r).l(assetConfig.D(ly.img.android.pesdk.backend.model.config.f::class.java))!!.let { config ->
            frameSettings.let {
                it.x.h(it, FrameSettings.B[0], config)
                it.z.h(it, FrameSettings.B[2], config.i)
                it.y.h(it, FrameSettings.B[1], config.f_3)

                // A frame config change is announced once, after all three values are written.
                it.e("FrameSettings.FRAME_CONFIG", false)

                // if there is no frame set the scale
                if (!hasFrame) {
                    // When no frame was present on attach, the scale is written a second time
                    // after the change event.
                    it.z.h(it, FrameSettings.B[2], config.i)
                }
            }
        }
    }

}
