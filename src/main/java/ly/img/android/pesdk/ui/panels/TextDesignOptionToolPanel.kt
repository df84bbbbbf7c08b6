/*
 * Shows the editing options for the selected text-design layer: a main option list and, when the
 * layout has one, a quick-option list. Both adapters use OptionItemClickListener, which branches
 * on each item's integer type to remove the layer, undo or redo, bring the layer to front, switch
 * or push other tools, or toggle inversion. onAttached loads both lists from UiConfigTextDesign,
 * caches the selected layer, syncs toggle items with it and locates the color option. refresh,
 * updateSliderOption, updateLayerOptions and updateHistoryOptions keep item states in step with
 * the layer color, the layer order and the history. Before detaching, the panel takes the selected
 * layer out of edit mode.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.NoneOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.TextDesignToggleItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.LayerTypeRestorer

class TextDesignOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class.java]
    private val uiConfig: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class.java]
    private val uiState = stateHandler[UiStateMenu::class]

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_text_design_option
    }

    /**
     * Set in onAttached to the type 6 option when that option is a NoneOption; it stays null
     * otherwise, and updateSliderOption then does nothing.
     */
    private var sliderOption: NoneOption? = null
    /**
     * Assigned only when the layout provides the quick-option view; updateLayerOptions and
     * updateHistoryOptions iterate it.
     */
    private lateinit var quickOptionList: DataSourceArrayList<OptionItem>
    private lateinit var optionList: DataSourceArrayList<OptionItem>
    var quickOptionView: HorizontalListView? = null
    private var quickListAdapter: DataSourceListAdapter? = null
    private var optionView: HorizontalListView? = null
    private var listAdapter: DataSourceListAdapter? = null
    private var layerSettings: TextDesignLayerSettings? = null
    override fun getHistorySettings(): Array<Class<out Settings<*>?>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // The config value is cast unchecked to the option item list type.
        @Suppress("UNCHECKED_CAST")
        optionList = uiConfig.optionList.value as DataSourceArrayList<OptionItem>

        optionView = panelView.findViewById(R.id.optionList)
        quickOptionView = panelView.findViewById(R.id.quickOptionList)
        val listAdapter = DataSourceListAdapter()
        listAdapter.setData(optionList)
        listAdapter.onItemClickListener =
            OptionItemClickListener()

        this.listAdapter = listAdapter

        val layerSettings = layerListSettings.selectedLayer
        // A non-text-design selection yields null, which turns updateSliderOption and the
        // inversion branch of the click listener into no-ops.
        this.layerSettings =
            (if (layerSettings is TextDesignLayerSettings) layerSettings else null) as TextDesignLayerSettings?

        updateSliderOption()

        // The quick list and its adapter are built only if the layout contains the view.
        if (quickOptionView != null) {
            @Suppress("UNCHECKED_CAST")
            quickOptionList = uiConfig.quickOptionList.value as DataSourceArrayList<OptionItem>
            val quickListAdapter = DataSourceListAdapter()
            quickListAdapter.setData(quickOptionList)
            quickListAdapter.onItemClickListener =
                OptionItemClickListener()

            this.quickListAdapter = quickListAdapter


            quickOptionView?.setAdapter(quickListAdapter)
            // Each toggle item starts with the layer's inversion flag, or false when no
            // text-design layer is selected.
            for (quickOption in quickOptionList) {
                if (quickOption is TextDesignToggleItem) {
                    quickOption.inverted = this.layerSettings?.isTextDesignInverted ?: false
                }
            }

        }


        optionView?.setAdapter(listAdapter)

        // Type 6 is the color option
        for (option in optionList) {
            // When several options have type 6, the last one wins; the safe cast yields null if it
            // is not a NoneOption.
            if (option.type == 6) {
                this.sliderOption = option as? NoneOption
            }
        }
        // This second call is the one that can act, because sliderOption has just been found; it
        // pushes the layer color into the option.
        updateSliderOption()

    }

    override fun onDetached() {
    }


    override fun onBeforeDetach(view: View, hasChanges: Boolean): Int {
        (this.layerListSettings.selectedLayer as? TextDesignLayerSettings)?.setInEditMode(false, true)

        return super.onBeforeDetach(view, hasChanges)
    }


    @SuppressLint("ObjectAnimatorBinding")
    override fun createShowAnimator(panelView: View): Animator {
        val list = optionView
        val quickList = quickOptionView
        // Covers four cases: both lists animate together, only one of them animates, or neither
        // does, leaving an empty 300 ms set.
        val animatorSet = AnimatorSet()

        if (list != null && quickList != null) {
            val alphaList = ObjectAnimator.ofFloat(list, "alpha", 0F, 1F)
            val alphaQuickList = ObjectAnimator.ofFloat(quickList, "alpha", 0F, 1F)

            val translationList = ObjectAnimator.ofFloat(list, "translationY", list.height.toFloat(), 0F)
            val translationQuickList = ObjectAnimator.ofFloat(quickList, "translationY", quickList.height.toFloat(), 0F)
            animatorSet.playTogether(alphaList, alphaQuickList, translationList, translationQuickList)
            animatorSet.addListener(LayerTypeRestorer(list, quickList))
        } else if (list != null) {
            val alphaList = ObjectAnimator.ofFloat(list, "alpha", 0F, 1F)
            val translationList = ObjectAnimator.ofFloat(list, "translationY", list.height.toFloat(), 0F)
            animatorSet.playTogether(alphaList, translationList)
            animatorSet.addListener(LayerTypeRestorer(list))
        } else if (quickList != null) {
            val alphaList = ObjectAnimator.ofFloat(quickList, "alpha", 0F, 1F)
            val translationList = ObjectAnimator.ofFloat(quickList, "translationY", quickList.height.toFloat(), 0F)
            animatorSet.playTogether(alphaList, translationList)
            animatorSet.addListener(LayerTypeRestorer(quickList))
        }

        animatorSet.duration = 300
        return animatorSet
    }

    override fun createExitAnimator(panelView: View): Animator {
        val animatorSet = AnimatorSet()
        // Exit moves the whole panel by the main option list height, or by the panel height when
        // that list is absent.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator
                .ofFloat(
                    panelView, "translationY",
                    0f, (optionView?.height ?: panelView.height).toFloat()
                )
        )

        animatorSet.addListener(LayerTypeRestorer(panelView))
        animatorSet.setDuration(300)
        return animatorSet
    }

    /**
     * Only a text-design selection updates the cache and the color option; toggle states are not
     * refreshed here.
     */
    override fun refresh() {
        val layerSettings = layerListSettings.selectedLayer
        if (layerSettings is TextDesignLayerSettings) {
            this.layerSettings = layerSettings
            updateSliderOption()
        }
    }

    /**
     * Needs both a cached layer and a found color option; it copies the layer color into the
     * option and invalidates the item so the adapter redraws it.
     */
    fun updateSliderOption() {
        val layerSettings = this.layerSettings
        if (layerSettings != null && sliderOption != null) {
            sliderOption?.setColor(layerSettings.color)
            listAdapter?.invalidateItem(sliderOption!!)
        }
    }

    /**
     * The type 1 toggle is on when the selected layer is not the top layer. For example, a layer
     * already on top makes isTopLayer true, so the toggle is off. Every ToggleOption is
     * invalidated, including those that are not type 1.
     */
    fun updateLayerOptions() {
        for (quickOption in quickOptionList) {
            if (quickOption is ToggleOption) {
                val option = quickOption
                // Type 1 is the layer order toggle
                if (option.type == 1) {
                    option.setToggleState(!layerListSettings.isTopLayer(layerListSettings.selectedLayer))
                }
                quickListAdapter?.invalidateItem(quickOption)
            }
        }
    }

    /**
     * Undo and redo toggles show whether at least one step exists. For example, after one edit
     * with nothing undone, hasUndoState(1) is true and hasRedoState(1) is false, so undo is on and
     * redo is off.
     */
    fun updateHistoryOptions(historyState: HistoryState) {
        for (quickOption in quickOptionList) {
            if (quickOption is ToggleOption) {
                val option = quickOption
                // Type 4 is redo, type 3 is undo
                if (option.type == 4 || option.type == 3) {
                    option.setToggleState(
                        (option.type == 4 && historyState.hasRedoState(1))
                                || (option.type == 3 && historyState.hasUndoState(1))
                    )
                }
                quickListAdapter?.invalidateItem(quickOption)
            }
        }
    }


    inner class OptionItemClickListener : DataSourceListAdapter.ItemClickListener<AdapterEntity> {
        override fun onItemClick(entity: AdapterEntity) {
            // A null entity gives a null type, which matches no branch.
            val clickedItem = entity as OptionItem?
            val clickedItemType = clickedItem?.type
            val layerListSettings = layerListSettings
            when {
                // remove the layer
                clickedItemType == 2 -> {
                    // Removal re-reads the selected layer and ends with saveEndState instead of
                    // saveLocalState.
                    val layerSettings = layerListSettings.selectedLayer as? TextDesignLayerSettings
                    if (layerSettings != null) {
                        layerListSettings.removeLayer(layerSettings)
                        saveEndState()
                    }
                }
                clickedItemType == 3 -> undoLocalState()
                clickedItemType == 4 -> redoLocalState()
                // bring the layer to front
                clickedItemType == 1 -> {
                    // Brings the freshly read selected layer to the front, then records local
                    // state.
                    val layerSettings = layerListSettings.selectedLayer as? TextDesignLayerSettings
                    if (layerSettings != null) {
                        layerListSettings.bringToFront(layerSettings)
                        saveLocalState()
                    }
                }
                // Type 5 replaces the active tool, while types 8, 6 and 7 push a new tool on top
                // after saving local state.
                clickedItemType == 5 -> uiState.replaceActiveTool("imgly_tool_text_design")
                clickedItemType == 8 -> {
                    saveLocalState()
                    uiState.pushTool("imgly_tool_sprite_duration")
                }
                clickedItemType == 6 -> {
                    saveLocalState()
                    uiState.pushTool("imgly_tool_text_design_color")
                }
                clickedItemType == 7 -> {
                    saveLocalState()
                    uiState.pushTool("imgly_tool_text_design_layout")
                }
                // toggle the inversion
                clickedItemType == 0 -> {
                    // Inversion flips the cached layer, not a freshly read one, dispatches INVERT,
                    // then copies the result into the toggle item, which becomes false when no
                    // layer is cached.
                    val textDesignInvertOption = clickedItem as TextDesignToggleItem
                    layerSettings?.let {
                        it.isTextDesignInverted =
                            !(it.isTextDesignInverted)
                        it.dispatchEvent("TextDesignLayerSettings.INVERT", false)
                    }

                    textDesignInvertOption.inverted = layerSettings?.isTextDesignInverted ?: false
                    quickListAdapter?.invalidateItem(textDesignInvertOption)
                }
            }
        }
    }
}
