/*
 * Drives the two option rows of the selected text layer. onAttached takes the layer from
 * LayerListSettings, binds UiConfigText's option list and quick option list to two adapters, and
 * gives each adapter a click handler. It then syncs the alignment item and the bring-to-front
 * toggle. The click handler maps each item type to a layer change or a pushed tool: edits save a
 * local history step, while adding a text or removing the layer saves an end state. The refresh
 * methods change items in place and invalidate them in their adapter, so they depend on onAttached
 * having filled the lists and adapters.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.graphics.Paint
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextAlignmentOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Options of the selected text layer ("imgly_tool_text_options", the layer's tool): the option row of
 * [UiConfigText.optionList] opens the font and colour panels and switches the alignment, the quick
 * options add a text, delete the layer, bring it to front and undo/redo its steps. Its state calls are
 * the table [E] (TextOptionToolPanelEventAccessors).
 */
class TextOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    /**
     * Source of the edited layer and of the layer order, and the settings whose history this tool
     * records (see getHistorySettings).
     */
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfig: UiConfigText = stateHandler[UiConfigText::class]
    private val uiStateText: UiStateText = stateHandler[UiStateText::class]

    /**
     * Null when the selection is not a text layer; the layer actions (types 5 to 9) then do
     * nothing, while the tool pushes and undo/redo still run.
     */
    private var textLayer: TextLayerSettings? = null
    private var optionView: HorizontalListView? = null
    private var quickOptionView: HorizontalListView? = null
    private var listAdapter: DataSourceListAdapter? = null
    private var quickListAdapter: DataSourceListAdapter? = null
    /**
     * Kept so the refresh methods can walk the items; while null they return at once.
     */
    private var optionList: DataSourceArrayList<OptionItem>? = null
    private var quickOptionList: DataSourceArrayList<OptionItem>? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_option

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // A non-text selection sets textLayer to null here instead of keeping an earlier layer.
        textLayer = layerListSettings.selectedLayer as? TextLayerSettings

        optionList = uiConfig.optionList
        quickOptionList = uiConfig.quickOptionsList
        // Each adapter gets its own listener instance; being inner, each reads textLayer at click
        // time, so a later refreshTextOptions is seen by both.
        listAdapter = DataSourceListAdapter().also {
            it.setData(uiConfig.optionList)
            it.onItemClickListener = OptionItemClickListener()
        }
        quickListAdapter = DataSourceListAdapter().also {
            it.setData(uiConfig.quickOptionsList)
            it.onItemClickListener = OptionItemClickListener()
        }
        // If the layout lacks a row, the safe call leaves that view null and its adapter unbound.
        optionView = panelView.findViewById<HorizontalListView>(R.id.optionList)?.also { it.adapter = listAdapter }
        quickOptionView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.also { it.adapter = quickListAdapter }

        // Called after the adapters are set so that the invalidateItem calls reach them.
        refreshOptions()
        updateLayerOptions()
    }

    /**
     * Only the views are dropped; lists, adapters and textLayer stay until the next onAttached
     * replaces them.
     */
    override fun onDetached() {
        optionView = null
        quickOptionView = null
    }

    /** The selected layer leaves edit mode with the panel. */
    override fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int {
        (layerListSettings.selectedLayer as? TextLayerSettings)?.setInEditMode(false, true)
        return super.onBeforeDetach(panelView, isCanceled)
    }

    /** The layer's text config changed ("TextLayerSettings.CONFIG"): the alignment option shows the layer's. */
    fun onTextConfigChanged() {
        val config = textLayer?.stickerConfig ?: return
        for (option in optionList ?: return) {
            // Example: with the layer aligned RIGHT and the item showing LEFT, the item is set to
            // RIGHT and only that item is redrawn; a null align leaves every item unchanged.
            if (option is TextAlignmentOptionItem && config.align != null && option.alignment != config.align) {
                option.alignment = config.align
                listAdapter?.invalidateItem(option)
            }
        }
    }

    /** Same as [onTextConfigChanged]. */
    fun refreshOptions() = onTextConfigChanged()

    /** The layer list or the selection changed: the panel follows the selected text layer. */
    fun refreshTextOptions() {
        val selected = layerListSettings.selectedLayer
        // Unlike onAttached, a non-text selection keeps the previous textLayer, and the
        // bring-to-front toggle is still checked against it.
        if (selected is TextLayerSettings) {
            textLayer = selected
            onTextConfigChanged()
        }
        updateLayerOptions()
    }

    /** Same as [refreshTextOptions]. */
    fun updateTextOptions() = refreshTextOptions()

    /** A history step was made, undone or redone: the undo and redo options (11, 12) show what is left. */
    fun onHistoryChanged(historyState: HistoryState) {
        // Undo (11) is on while hasUndoState holds and redo (12) while hasRedoState holds, both
        // asked at this tool's history level, so the pair reflects the same history.
        for (option in quickOptionList ?: return) {
            if (option is ToggleOption && (option.type == 11 || option.type == 12)) {
                option.setToggleState(
                    (option.type == 12 && historyState.hasRedoState(getHistoryLevel()))
                        || (option.type == 11 && historyState.hasUndoState(getHistoryLevel()))
                )
                quickListAdapter?.invalidateItem(option)
            }
        }
    }

    /** The bring-to-front option (8) is on while the layer is not the top one. */
    private fun updateLayerOptions() {
        for (option in quickOptionList ?: return) {
            if (option is ToggleOption && option.type == 8) {
                // Comparing with true counts a null answer as not on top, so the toggle is then
                // on.
                option.setToggleState(layerListSettings.isTopLayer(textLayer) != true)
                quickListAdapter?.invalidateItem(option)
            }
        }
    }

    inner class OptionItemClickListener : DataSourceListAdapter.ItemClickListener<AdapterEntity> {
        override fun onItemClick(entity: AdapterEntity) {
            val layer = textLayer
            // An entity that is not an OptionItem gives a null type and matches no branch.
            when ((entity as? OptionItem)?.type) {
                // Add: the text input opens for a new text once the layer is deselected (which resets the tools).
                0 -> {
                    // The tool's history is closed with saveEndState before the layer leaves edit
                    // mode; posting the push lets it follow the deselection.
                    saveEndState()
                    layer?.setInEditMode(false, true)
                    ThreadUtils.runOnMainThread(object : ThreadUtils.ThreadTask() {
                        override fun run() = uiStateMenu.pushTool("imgly_tool_text")
                    })
                }
                1 -> {
                    // Each sub-tool push is preceded by a local history step of this tool.
                    saveLocalState()
                    uiStateMenu.pushTool("imgly_tool_text")
                }
                2 -> {
                    saveLocalState()
                    uiStateMenu.pushTool("imgly_tool_text_font")
                }
                3 -> {
                    saveLocalState()
                    uiStateMenu.pushTool("imgly_tool_text_foreground_color")
                }
                4 -> {
                    saveLocalState()
                    uiStateMenu.pushTool("imgly_tool_text_background_color")
                }
                // Alignment: left, center, right in turn.
                5 -> if (layer != null) {
                    val config = layer.stickerConfig
                    // Example: CENTER becomes RIGHT; RIGHT or a null align becomes LEFT.
                    val align = when (config.align) {
                        Paint.Align.LEFT -> Paint.Align.CENTER
                        Paint.Align.CENTER -> Paint.Align.RIGHT
                        else -> Paint.Align.LEFT
                    }
                    // A new TextStickerConfig is assigned, copying text, font and both colours, so
                    // only the alignment differs.
                    layer.stickerConfig = TextStickerConfig(config.text, align, config.font, config.color, config.backgroundColor)
                    // Stored in UiStateText, which TextToolPanel reads when it builds a new text
                    // layer.
                    uiStateText.alignment = align
                    saveLocalState()
                }
                6 -> if (layer != null) {
                    layer.flipHorizontal()
                    saveLocalState()
                }
                7 -> if (layer != null) {
                    layer.flipVertical()
                    saveLocalState()
                }
                8 -> if (layer != null) {
                    layerListSettings.bringToFront(layer)
                    // Refreshed right away so the toggle reflects the new layer order.
                    updateLayerOptions()
                    saveLocalState()
                }
                9 -> if (layer != null) {
                    layerListSettings.removeLayer(layer)
                    // Removing the layer closes this tool's history with an end state instead of a
                    // local step.
                    saveEndState()
                }
                // Undo and redo do not use the layer, so they also work with textLayer null.
                11 -> undoLocalState()
                12 -> redoLocalState()
                13 -> {
                    saveLocalState()
                    uiStateMenu.pushTool("imgly_tool_sprite_duration")
                }
            }
        }
    }
}
