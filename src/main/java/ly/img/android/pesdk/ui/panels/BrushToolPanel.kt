/*
 * Drives the brush tool. Attaching turns on the brush layer's edit mode and wires two option lists
 * and a slider to BrushSettings, LayerListSettings and UiConfigBrush. Every click goes through
 * onItemClick, which either opens the colour panel, switches the slider between size and hardness,
 * or changes the painting or layer order and records a tool-level history step. seekMode is the
 * shared state that decides which brush value onValueChanged writes and updateSlider reads.
 * refresh, updateHistoryState and onHistoryChanged bring the lists back in step after changes made
 * elsewhere.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.e
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.LayerTypeRestorer

/**
 * The brush tool's panel (tool "imgly_tool_brush"): while it is open the brush layer is in edit mode, so finger strokes
 * paint into BrushSettings.painting (PaintGlLayer). Its options (UiConfigBrush.optionList) open the brush colour panel
 * or the slider of the brush size or hardness; its quick options delete the strokes, bring the brush layer to the
 * front, undo and redo. The brush call table (BrushPanelCalls) keeps it in step with the brush colour, the history and
 * the layer list, and saves a step after each stroke.
 */
class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity>, SeekSlider.OnSeekChangeListener {

    /**
     * The state models are looked up once at construction and kept for the life of the panel.
     */
    private val brushSettings: BrushSettings = stateHandler.getStateModel(BrushSettings::class.java)
    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    private val uiConfigBrush: UiConfigBrush = stateHandler.getStateModel(UiConfigBrush::class.java)

    /** The size/hardness slider; hidden (GONE, see G) while no option uses it. */
    @JvmField
    var seekSlider: SeekSlider? = null

    /**
     * Both adapters are created in onAttached. Before that they are null, and the update methods
     * skip redrawing.
     */
    private var optionAdapter: DataSourceListAdapter? = null
    private var quickOptionAdapter: DataSourceListAdapter? = null

    /** The option the slider edits: [OPTION_SIZE], [OPTION_HARDNESS] or -1 (slider hidden). */
    private var seekMode = -1

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_brush

    /**
     * The layer order and the brush values are saved and reverted together, so bring-to-front and
     * strokes share one undo history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf(LayerListSettings::class.java, BrushSettings::class.java)

    override fun feature(): Feature = Feature.BRUSH

    @Suppress("UNCHECKED_CAST")
    private val optionList: List<AdapterEntity> get() = uiConfigBrush.optionList as List<AdapterEntity>

    @Suppress("UNCHECKED_CAST")
    private val quickOptionList: List<AdapterEntity> get() = uiConfigBrush.quickOptionList as List<AdapterEntity>

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Edit mode is switched on before any view is bound.
        brushSettings.setInEditMode(true, true)
        // This listener is removed again in onDetached.
        seekSlider = panelView.findViewById<SeekSlider>(R.id.seekBar)?.also {
            it.setOnSeekBarChangeListener(this)
        }
        // Both lists use this panel as their click listener, and onItemClick tells their items
        // apart only by option type.
        optionAdapter = DataSourceListAdapter().also {
            it.setData(optionList)
            it.onItemClickListener = this
            panelView.findViewById<HorizontalListView>(R.id.optionList)?.adapter = it
        }
        quickOptionAdapter = DataSourceListAdapter().also {
            it.setData(quickOptionList)
            it.onItemClickListener = this
            panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.adapter = it
        }
        // refresh binds the colour, the slider and the bring-to-front toggle. The undo and redo
        // toggles are set separately because refresh does not touch them.
        refresh()
        updateHistoryState(stateHandler.getStateModel(HistoryState::class.java))
    }

    /** The brush stays in edit mode while its colour panel is opened on top; it leaves it when the brush tool closes. */
    override fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int {
        if (uiStateMenu.activeToolData.panelClass != ColorOptionBrushToolPanel::class.java) {
            brushSettings.setInEditMode(false, true)
        }
        return super.onBeforeDetach(panelView, isCanceled)
    }

    override fun onDetached() {
        // Only the slider listener is dropped, so slider moves no longer write into BrushSettings.
        seekSlider?.setOnSeekBarChangeListener(null)
    }

    override fun onItemClick(entity: AdapterEntity) {
        // Entities that are not OptionItems are ignored.
        val option = entity as? OptionItem ?: return
        when (option.type) {
            // The slider is hidden and a step is saved before the colour panel is pushed, so the
            // strokes made so far form their own step.
            e.TYPE -> {
                showSlider(-1)
                saveLocalState()
                uiStateMenu.pushTool(ColorOptionBrushToolPanel.TOOL_ID)
            }
            // Clicking the active option hides the slider, and clicking the other option switches
            // to it. Example: with seekMode 1 (size), a size click gives -1 and a hardness click
            // gives 5.
            OPTION_SIZE, OPTION_HARDNESS -> showSlider(if (seekMode == option.type) -1 else option.type)
            OPTION_DELETE -> {
                // Reverting the painting to an empty chunk list clears every stroke. The following
                // save makes the clearing undoable.
                brushSettings.painting.revertState(Painting.PaintingChunkList())
                saveLocalState()
            }
            OPTION_BRING_TO_FRONT -> {
                layerListSettings.bringToFront(brushSettings)
                saveLocalState()
                // The toggle is updated at once so it shows the new layer order.
                updateOptions()
            }
            // Undo and redo act on the tool's own history level, the one saveLocalState writes to.
            OPTION_UNDO -> undoLocalState()
            OPTION_REDO -> redoLocalState()
        }
    }

    override fun onStartTrackingTouch(slider: SeekSlider?) {}

    override fun onValueChanged(slider: SeekSlider?, value: Float) {
        // Values go straight into BrushSettings while dragging. With seekMode -1, nothing is
        // written.
        when (seekMode) {
            OPTION_SIZE -> brushSettings.brushSize = value
            OPTION_HARDNESS -> brushSettings.brushHardness = value
        }
    }

    /** Shows the slider for the option (or hides it for -1) with the brush's current value. */
    private fun showSlider(mode: Int) {
        // Read before seekMode changes, to tell whether the slider is coming in, going out or
        // already shown.
        val wasShown = seekMode >= 0
        seekMode = mode
        // Marks the matching option in the list, or clears the mark for -1. This happens even when
        // the layout has no slider.
        optionAdapter?.setSelection(if (mode < 0) null else optionList.firstOrNull { (it as? OptionItem)?.type == mode })
        val slider = seekSlider ?: return
        // The new mode's range and value are loaded before any animation starts.
        updateSlider()
        if (mode >= 0) {
            slider.visibility = View.VISIBLE
            // Switching between size and hardness keeps the slider in place and only swaps its
            // range and value.
            if (wasShown) return
        } else if (!wasShown) {
            // Hiding a slider that is already hidden does nothing.
            return
        }
        // The animation starts from the slider's current alpha and offset, so reversing it halfway
        // carries on from there. Hiding slides the slider down by its own height, for example 120
        // px.
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(slider, "alpha", slider.alpha, if (mode < 0) 0f else 1f),
                ObjectAnimator.ofFloat(slider, "translationY", slider.translationY, if (mode < 0) slider.height.toFloat() else 0f)
            )
            addListener(LayerTypeRestorer(slider))
            // The G listener is added only on the hiding path.
            if (mode < 0) addListener(G(this@BrushToolPanel))
            duration = 300L
            start()
        }
    }

    /** Binds the panel to the brush values and the layer list again. */
    override fun refresh() {
        updateBrushSettings()
        updateOptions()
    }

    /** Puts the brush's current size or hardness on the slider. */
    private fun updateSlider() {
        val slider = seekSlider ?: return
        when (seekMode) {
            OPTION_SIZE -> {
                // Each option takes its own bounds from UiConfigBrush, and the range is set before
                // the value.
                slider.min = uiConfigBrush.minimumSize
                slider.max = uiConfigBrush.maximumSize
                slider.value = brushSettings.brushSize
            }
            OPTION_HARDNESS -> {
                slider.min = uiConfigBrush.minimumHardness
                slider.max = uiConfigBrush.maximumHardness
                slider.value = brushSettings.brushHardness
            }
        }
    }

    /** The colour option shows the brush colour ("BrushSettings.COLOR"). */
    fun refreshPanel() {
        // Every option that is an e gets the current brush colour and is redrawn.
        optionList.forEach { option ->
            if (option is e) {
                option.setColor(brushSettings.brushColor)
                optionAdapter?.invalidateItem(option)
            }
        }
    }

    /** Brings the colour option and the slider in step with the brush values. */
    fun updateBrushSettings() {
        refreshPanel()
        updateSlider()
    }

    /** Marks the bring-to-front option while the brush layer is not the top layer. */
    fun updateOptions() {
        // Without an adapter, which is the case before onAttached, the toggle is left unchanged.
        val adapter = quickOptionAdapter ?: return
        quickOptionList.forEach { option ->
            if (option is ToggleOption && option.type == OPTION_BRING_TO_FRONT) {
                // A null answer from isTopLayer marks the option the same way false does.
                option.setToggleState(layerListSettings.isTopLayer(brushSettings) != true)
                adapter.invalidateItem(option)
            }
        }
    }

    /** Undo and redo are offered while the tool's history has a step back or forward. */
    fun updateHistoryState(historyState: HistoryState) {
        // The adapter may be null here. The toggle states are still set on the items, and only the
        // redraw is skipped.
        val adapter = quickOptionAdapter
        quickOptionList.forEach { option ->
            if (option is ToggleOption && (option.type == OPTION_UNDO || option.type == OPTION_REDO)) {
                option.setToggleState(
                    if (option.type == OPTION_UNDO) historyState.hasUndoState(getHistoryLevel())
                    else historyState.hasRedoState(getHistoryLevel())
                )
                adapter?.invalidateItem(option)
            }
        }
    }

    /** After a step was saved, undone or redone, the brush values may be others. */
    fun onHistoryChanged(historyState: HistoryState) {
        // The history toggles are updated first, then refresh runs, because an undo or redo can
        // bring back another size, hardness, colour or layer order.
        updateHistoryState(historyState)
        refresh()
    }

    companion object {
        const val TOOL_ID = "imgly_tool_brush"

        /** Option types of UiConfigBrush.optionList (the colour option is item.e.TYPE). */
        const val OPTION_SIZE = 1
        /**
         * Size and hardness double as seekMode values, so they must stay non-negative and differ
         * from each other.
         */
        const val OPTION_HARDNESS = 5

        /** Quick option types of UiConfigBrush.quickOptionList. */
        const val OPTION_REDO = 2
        const val OPTION_UNDO = 3
        /**
         * One when in onItemClick handles items from both lists, so quick option types must not
         * repeat any option type.
         */
        const val OPTION_BRING_TO_FRONT = 6
        const val OPTION_DELETE = 7
    }
}
