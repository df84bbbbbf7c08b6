/*
 * Drives the frame options. Tapping width or opacity slides in a slider bound to FrameSettings,
 * tapping the same option again slides it out, and replace hides the slider before pushing the
 * replacement tool. seekMode is the shared state that ties together the option list selection, the
 * slider range set in refresh, and the field that onValueChanged writes. The quick option list
 * moves the frame to the top layer, saves local state and re-evaluates its toggle through
 * updateOptions. updateOptions also runs on attach and, together with refresh, after history
 * changes.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.alrolio.android.R
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.LayerTypeRestorer

/**
 * The frame tool's panel (tool "imgly_tool_frame"): its options (UiConfigFrame.optionList) open the frame list ("replace",
 * the tool "imgly_tool_frame_replacement") or the slider for the frame's width or opacity; its quick option brings the frame
 * to the front of the layers. The frame call table (FramePanelCalls) refreshes it on layer, history and frame changes.
 */
class FrameOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity>, SeekSlider.OnSeekChangeListener {

    /**
     * The three state models are read once at construction and kept for the panel's lifetime.
     */
    private val frameSettings: FrameSettings = stateHandler[FrameSettings::class.java]
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
    private val uiConfigFrame: UiConfigFrame = stateHandler[UiConfigFrame::class.java]

    /** The panel's view while attached (FrameOptionVisibilityListener shows it only while this panel is on top). */
    @JvmField
    var view: View? = null

    private var optionList: HorizontalListView? = null
    private var seekSlider: SeekSlider? = null
    private var optionAdapter: DataSourceListAdapter? = null
    private var quickAdapter: DataSourceListAdapter? = null

    /** The option the slider edits: [OPTION_WIDTH], [OPTION_OPACITY] or -1 (slider hidden). */
    private var seekMode = -1

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_frame_option

    /**
     * The settings this panel's history tracks: the frame values the slider changes and the layer
     * order the to-front option changes.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf(FrameSettings::class.java, LayerListSettings::class.java)

    override fun feature(): Feature = Feature.FRAME

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        view = panelView
        optionList = panelView.findViewById(R.id.optionList)
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekBar)?.also {
            // The slider starts fully transparent and only fades in through showSlider once an
            // option is chosen.
            it.alpha = 0f
            it.setOnSeekBarChangeListener(this)
        }
        optionAdapter = DataSourceListAdapter().also {
            @Suppress("UNCHECKED_CAST")
            it.setData(uiConfigFrame.optionList as List<AdapterEntity>)
            it.onItemClickListener = this
            optionList?.adapter = it
        }
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.let { list ->
            quickAdapter = DataSourceListAdapter().also {
                @Suppress("UNCHECKED_CAST")
                it.setData(uiConfigFrame.quickOptionsList as List<AdapterEntity>)
                // Quick options use a separate listener, so onItemClick only ever sees main
                // options. A quick type such as 0 is therefore never matched against the main
                // option constants.
                it.onItemClickListener = DataSourceListAdapter.ItemClickListener { entity -> onQuickOptionClick(entity) }
                list.adapter = it
            }
        }
        // Sets the to-front toggle from the frame's current layer position before the list is
        // first shown.
        updateOptions()
    }

    override fun onDetached() {
        // Unhooking the listener stops slider changes from reaching FrameSettings after detach.
        seekSlider?.setOnSeekBarChangeListener(null)
        view = null
    }

    override fun onItemClick(entity: AdapterEntity) {
        // Non-option entities are ignored, and option types other than the three constants fall
        // through the when with no effect.
        val option = entity as? OptionItem ?: return
        when (option.type) {
            OPTION_REPLACE -> {
                showSlider(-1)
                stateHandler[UiStateMenu::class.java].pushTool(REPLACEMENT_TOOL_ID)
            }
            // This acts as a toggle. With seekMode 3, tapping width (3) again passes -1 and hides
            // the slider, while tapping opacity (4) passes 4 and switches the slider to opacity.
            OPTION_WIDTH, OPTION_OPACITY -> showSlider(if (seekMode == option.type) -1 else option.type)
        }
    }

    private fun onQuickOptionClick(entity: AdapterEntity) {
        if ((entity as? OptionItem)?.type == QUICK_OPTION_TO_FRONT) {
            // Saving after the move records the new layer order in the local state; then the
            // toggle is refreshed so it shows the frame on top.
            layerListSettings.bringToFront(frameSettings)
            saveLocalState()
            updateOptions()
        }
    }

    override fun onStartTrackingTouch(seekSlider: SeekSlider?) {}

    override fun onValueChanged(seekSlider: SeekSlider?, value: Float) {
        // With seekMode -1 neither branch matches, so slider events change nothing.
        when (seekMode) {
            OPTION_WIDTH -> frameSettings.frameScale = value
            OPTION_OPACITY -> frameSettings.frameOpacity = value
        }
    }

    /** Shows the slider for the option (or hides it for -1) with the option's current value. */
    private fun showSlider(mode: Int) {
        seekMode = mode
        // A hidden slider clears the selection. Otherwise the option item whose type equals the
        // mode is marked, so the list shows which value is being edited.
        optionAdapter?.setSelection(if (mode < 0) null else uiConfigFrame.optionList.firstOrNull { (it as? OptionItem)?.type == mode } as? AdapterEntity)
        val slider = seekSlider ?: return
        // refresh runs before the animation, so the slider already shows the range and value of
        // the new mode while it fades in.
        refresh()
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (mode < 0) 0f else 1f),
                ObjectAnimator.ofFloat(slider, "translationY", slider.translationY, if (mode < 0) slider.height.toFloat() else 0f)
            )
            addListener(LayerTypeRestorer(slider))
            duration = 300L
            start()
        }
    }

    /** Puts the frame's current width or opacity on the slider (after undo/redo or a new frame). */
    override fun refresh() {
        val slider = seekSlider ?: return
        // For -1 nothing changes, and the hidden slider keeps its last range and value.
        when (seekMode) {
            OPTION_WIDTH -> {
                slider.min = 0f
                // The width range is 0 to MAX_FRAME_SCALE (0.5) and the opacity range is 0 to 1,
                // matching the fields that onValueChanged writes back.
                slider.max = MAX_FRAME_SCALE
                slider.value = frameSettings.frameScale
            }
            OPTION_OPACITY -> {
                slider.min = 0f
                slider.max = 1f
                slider.value = frameSettings.frameOpacity
            }
        }
    }

    /** Marks the bring-to-front option when the frame is the top layer. */
    fun updateOptions() {
        // Before attach, or when the layout has no quick list, there is no adapter and nothing is
        // updated.
        val adapter = quickAdapter ?: return
        uiConfigFrame.quickOptionsList.forEach { item ->
            if (item is ToggleOption && item.type == QUICK_OPTION_TO_FRONT) {
                // Comparing with true turns any result other than true into false.
                item.toggled = layerListSettings.isTopLayer(frameSettings) == true
                // Only the changed item is rebound, not the whole list.
                adapter.invalidateItem(item)
            }
        }
    }

    /** After undo/redo the frame's layer position and values may have changed. */
    fun updateHistoryState(historyState: HistoryState) {
        updateOptions()
        refresh()
    }

    companion object {
        /** Option types of UiConfigFrame.optionList. */
        const val OPTION_WIDTH = 3
        const val OPTION_OPACITY = 4
        const val OPTION_REPLACE = 5

        /** Quick option type of UiConfigFrame.quickOptionsList. */
        const val QUICK_OPTION_TO_FRONT = 0

        /**
         * The tool id that the replace option pushes onto the UiStateMenu stack.
         */
        const val REPLACEMENT_TOOL_ID = "imgly_tool_frame_replacement"

        /** The widest frame the width slider sets (a fraction of the image's shorter side). */
        const val MAX_FRAME_SCALE = 0.5f

        /**
         * Shows the panel only while it is on top of the tool stack (FramePanelCalls holds the same listener, but that table
         * waits for the frame state calls it names).
         */
        @JvmField
        val visibilityListener = FrameOptionVisibilityListener()
    }
}
