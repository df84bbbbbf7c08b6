/*
 * Drives the text-design panel, which has a list of design styles and a row of quick options, both
 * acting on the selected text-design layer. onAttached loads both data sources from the
 * text-design UI config, stores the selected layer in j and highlights its style, and refresh does
 * the same again when the selection changes. Style clicks (b) replace the layer's design and
 * reseed it. Quick-option clicks (a) branch on the item type to delete, reorder, undo, redo,
 * switch tool or toggle inversion. updateHistoryToggles and updateOptionToggles bring the toggle
 * items back in line with history and layer order.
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
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.TextDesignToggleItem as H
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.OptionItem as w
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.LayerTypeRestorer as x

/**
 * Views and adapters stay null until onAttached runs, so createShowAnimator, createExitAnimator
 * and setSelection must not be called before it.
 */
class LegacyTextDesignOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    /**
     * Shared layer list; both g() and j are taken from its selectedLayer.
     */
    val g: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    val h: UiConfigTextDesign = stateHandler.getStateModel(UiConfigTextDesign::class.java)
    val i: AssetConfig = stateHandler.getStateModel(AssetConfig::class.java)

    var optionList: HorizontalListView? = null
    var listAdapter: DataSourceListAdapter? = null
    var k: DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.TextDesignItem>? = null

    @JvmField var quickOptionList: HorizontalListView? = null
    var e: DataSourceListAdapter? = null
    var d: DataSourceArrayList<w>? = null

    /**
     * Cached layer. refresh only replaces it when the new selection is a text-design layer, so it
     * can differ from g(), which reads the selection on every call.
     */
    var j: TextDesignLayerSettings? = null
    val f: UiStateTextDesign = stateHandler.getStateModel(UiStateTextDesign::class.java)

    /**
     * Reads the live selection each time and returns null when it is not a text-design layer.
     */
    fun g(): TextDesignLayerSettings? {
        val stickerSettings = g.selectedLayer
        return if (stickerSettings is TextDesignLayerSettings) {
            stickerSettings
        } else null
    }

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_design_option

    override fun getHistorySettings() =
        arrayOf<Class<out Settings<*>>>(LayerListSettings::class.java)

    override fun onAttached(context: Context, rootView: View) {
        super.onAttached(context, rootView)

        k = h.getTextDesignList()
        optionList = rootView.findViewById(R.id.optionList)
        quickOptionList = rootView.findViewById(R.id.quickOptionList)

        listAdapter = DataSourceListAdapter().also {
            it.setData(k)
            // b() builds a new listener object that is bound to this panel instance.
            it.onItemClickListener = b()
        }

        val layer = g.selectedLayer
        if (layer is TextDesignLayerSettings) {
            j = layer
        }

        // Needs k, listAdapter and optionList assigned above; does nothing while j is null.
        setSelection()

        quickOptionList?.let {
            @Suppress("UNCHECKED_CAST")
            d = h.quickOptionList.value as DataSourceArrayList<w>

            e = DataSourceListAdapter().also { adapter ->
                adapter.setData(d)
                adapter.onItemClickListener = a()
            }

            quickOptionList?.adapter = e
            // j!! requires the attached selection to be a text-design layer whenever the
            // quick-option list holds H items.
            for (quickOption in d!!) {
                if (quickOption is H) {
                    val toggleOption = quickOption
                    toggleOption.inverted = j!!.isTextDesignInverted
                }
            }
        }

        // The style list gets its adapter last, after setSelection has already marked the current
        // design.
        optionList?.adapter = listAdapter
    }

    /**
     * Both lists fade in and slide up from an offset equal to their own height, over 300 ms.
     */
    override fun createShowAnimator(view: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(optionList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickOptionList, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(optionList, "translationY", optionList!!.height.toFloat(), 0f),
            ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList!!.height.toFloat(), 0f)
        )
        set.addListener(x(optionList!!, quickOptionList!!))
        set.duration = 300L
        return set
    }

    override fun onBeforeDetach(rootView: View, confirm: Boolean): Int {
        // Takes the live selection out of edit mode before the base class decides the detach
        // result.
        g()?.setInEditMode(false, true)
        return super.onBeforeDetach(rootView, confirm)
    }

    /**
     * The body is empty, so the base onDetached is not called from here.
     */
    override fun onDetached() {}

    /**
     * Fades the whole panel and slides it down by optionList's height, which requires optionList
     * to be set.
     */
    override fun createExitAnimator(view: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0f, optionList!!.height.toFloat())
        )
        set.addListener(x(view))
        set.duration = 300L
        return set
    }

    /**
     * Only a text-design selection updates j and the highlighted style; any other selection leaves
     * both unchanged.
     */
    override fun refresh() {
        val settings = g.selectedLayer

        if (settings is TextDesignLayerSettings) {
            if (j != settings) {
                j = settings
            }

            setSelection()
        }
    }

    fun setSelection() {
        j?.let {
            // Styles are matched by the sticker config id without its version. When nothing
            // matches, item is null, the adapter gets a null selection and no scrolling happens.
            val styleSelection = it.stickerConfig.idWithoutVersion
            val item = k!!.findById(styleSelection)
            listAdapter!!.setSelection(item)
            if (item != null) optionList!!.scrollToEntity(item)
        }
    }

    /**
     * Example: an item of type 3 turns on when state.hasUndoState(1) is true, and an item of type
     * 4 when state.hasRedoState(1) is true. Other toggle types keep their state.
     */
    fun updateHistoryToggles(state: HistoryState) {
        d?.let {
            for (option in it) {
                if (option is ToggleOption) {
                    val optionToggle = option
                    // 4 is redo, 3 is undo
                    if (option.type == 4 || option.type == 3) {
                        optionToggle.setToggleState(
                            optionToggle.type == 4 && state.hasRedoState(1) ||
                                    option.type == 3 && state.hasUndoState(1))
                    }
                    // Every ToggleOption row is invalidated, including rows whose state did not
                    // change.
                    e!!.invalidateItem(optionToggle)
                }
            }
        }
    }

    fun updateOptionToggles() {
        d?.let {
            for (option in it) {
                if (option is ToggleOption) {
                    val optionToggle = option
                    // Type 1 is on while the selected layer is not the top layer, which is the
                    // same type that click handler a uses to bring the layer to front.
                    if (option.type == 1) {
                        optionToggle.setToggleState( !g.isTopLayer(g.selectedLayer))
                    }
                    e!!.invalidateItem(optionToggle)
                }
            }
        }
    }

    /**
     * Type 2 deletes the layer and saves the end state, while type 1 changes the order and saves
     * only the local state. Both use the live selection from g() and do nothing when it is null.
     */
    inner class a : DataSourceListAdapter.ItemClickListener<AdapterEntity> {
        override fun onItemClick(item: AdapterEntity) {
            val optionItem = item as w
            when (optionItem.type) {
                2 -> {
                    val settings = g()
                    if (settings != null) {
                        g.removeLayer(settings)
                        saveEndState()
                    }
                }
                4 -> redoLocalState()
                3 -> undoLocalState()
                1 -> {
                    val settings = g()
                    if (settings != null) {
                        g.bringToFront(settings)
                        saveLocalState()
                    }
                }
                // Swaps the active tool to the full text-design tool, keeping the same menu stack
                // level.
                5 -> stateHandler.getStateModel(UiStateMenu::class.java).replaceActiveTool("imgly_tool_text_design")
                0 -> {
                    val toggleItem = optionItem as H
                    // Flips the inversion on j rather than on g(), then fires INVERT so listeners
                    // can redraw. The toggle item is then set from the layer's new value, so the
                    // item and the layer stay in sync.
                    j!!.isTextDesignInverted = !j!!.isTextDesignInverted
                    j!!.dispatchEvent("TextDesignLayerSettings.INVERT", false)
                    toggleItem.inverted = j!!.isTextDesignInverted
                    e!!.invalidateItem(toggleItem)
                }
            }
        }
    }

    inner class b : DataSourceListAdapter.ItemClickListener<AdapterEntity> {
        override fun onItemClick(item: AdapterEntity) {
            val designItem = item as ly.img.android.pesdk.ui.panels.item.TextDesignItem
            val settings = g()
            // Looks up the TextDesign asset for the clicked item in AssetConfig; nothing changes
            // unless both the asset and a selected text-design layer exist.
            val textDesign = designItem.findConfig(i.getAssetMap(TextDesign::class.java)) as TextDesign?
            if (settings != null && textDesign != null) {
                f.setTextDesignId(textDesign.id)

                // Setting the config and then the seed each fires its own event, and a single
                // local-state save afterwards covers both changes.
                settings.stickerConfigValue = textDesign
                settings.dispatchEvent("TextDesignLayerSettings.CONFIG", false)

                // The nanoTime seed differs on every click, even when the same design is picked
                // again.
                settings.seed = System.nanoTime()
                settings.dispatchEvent("TextDesignLayerSettings.SEED", false)

                saveLocalState()
            }
        }
    }
}
