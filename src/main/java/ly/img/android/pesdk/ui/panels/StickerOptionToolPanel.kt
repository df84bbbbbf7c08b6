/*
 * Lets the user edit the currently selected image-sticker layer through an option strip, a
 * quick-option strip and an animated slider. onAttached binds the views and adapters, then refresh
 * rebuilds the option list from the sticker's option mode and its temporary flag. Item clicks are
 * dispatched by option type to pushed tools, layer edits, history steps or slider modes.
 * seekBarMode is the shared state: animateSeekBar shows the slider for that mode, and
 * onValueChanged writes slider values back into layerSettings. The lateinit views and adapters
 * exist only after onAttached, so the public update methods check isInitialized first.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.constants.StickerOptionsSeekBarMode
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.StickerColorOptionItem as D
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.b
import ly.img.android.pesdk.ui.panels.item.OptionItem as w
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.LayerTypeRestorer as x

/**
 * Panel that shows options for sticker layers.
 */
class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity>,
    SeekSlider.OnSeekChangeListener {
    lateinit var optionList: FilteredDataSourceList<w>
    lateinit var quickOptionList: DataSourceArrayList<AbstractItem>
    lateinit var optionsListView: HorizontalListView
    lateinit var quickOptionListView: HorizontalListView
    lateinit var listAdapter: DataSourceListAdapter
    lateinit var quickListAdapter: DataSourceListAdapter

    lateinit var seekBar: SeekSlider
    /**
     * Null when the selected layer is not an image sticker; every edit goes through ?. so it then
     * does nothing.
     */
    var layerSettings: ImageStickerLayerSettings? = null
    val layerListSettings: LayerListSettings =
        stateHandler.getStateModel(LayerListSettings::class.java)
    val stickerConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
    /**
     * Kept so a new slider animation can cancel one still running instead of both animating the
     * same properties.
     */
    var currentAnimator: AnimatorSet? = null
    /**
     * True when the background-removal option (type 15) may pass the filter; set in refresh and
     * flipped in refreshBackgroundRemoval.
     */
    var backgroundRemovalFlipped = false

    /**
     * Must run before refresh, toggleSeekBarMode or animateSeekBar, since they read the lateinit
     * fields set here.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekBar = panelView.findViewById<SeekSlider>(R.id.seekBar)!!
        optionsListView = panelView.findViewById<HorizontalListView>(R.id.optionList)!!
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)!!
        seekBar.setOnSeekBarChangeListener(this)
        seekBar.min = -1f
        seekBar.max = 1f
        // The slider starts hidden: fully transparent and pushed down by its own height.
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        // The quick list gets the same offset, so both rise together when animateSeekBar makes the
        // slider visible.
        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = DataSourceListAdapter()
        optionList = FilteredDataSourceList()
        // The filter set later in refresh decides which entries of this source are shown.
        optionList.source = stickerConfig.optionList
        listAdapter.onItemClickListener = this
        listAdapter.setData(optionList)
        optionsListView.adapter = listAdapter

        quickListAdapter = DataSourceListAdapter()
        quickOptionList = stickerConfig.quickOptionList
        quickListAdapter.setData(quickOptionList)
        quickListAdapter.onItemClickListener = this
        quickOptionListView.adapter = quickListAdapter

        // Called last because it uses listAdapter through toggleSeekBarMode.
        refresh()
    }

    override fun onBeforeDetach(panelView: View, instant: Boolean): Int {
        // Leaves the layer's edit mode before the base class runs its detach handling.
        layerSettings?.setInEditMode(false, true)
        return super.onBeforeDetach(panelView, instant)
    }

    override fun onDetached() {
        layerSettings = null
    }

    fun getStateMenu(): UiStateMenu {
        return stateHandler.getStateModel(UiStateMenu::class.java)
    }

    /**
     * Undo and redo for this panel cover LayerListSettings.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_sticker_options
    }

    /**
     * Re-reads the selected layer and rebuilds the visible options; it also resets the slider to
     * NONE. If the layer is not an image sticker, the option list keeps its previous filter.
     */
    override fun refresh() {
        layerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings
        // Example: a temporary sticker whose background-removal support is YES sets this to true;
        // if the sticker is not temporary, or support is NO, it is false.
        backgroundRemovalFlipped = layerSettings?.stickerConfigValue?.isTemporary == true &&
            layerSettings?.backgroundRemovalSupport === StickerBackgroundRemovalSupport.YES
        val sticker = layerSettings?.stickerConfigValue
        if (sticker != null) {

            // 14: sticker selection, 13: opacity, 16: duration, 15: background removal
            val options = ArrayList<Int>()
            options.add(14)
            options.add(13)
            options.add(16)
            if (sticker.isTemporary) {
                options.add(15)
            }

            // Any option mode other than these four throws a RuntimeException.
            when (sticker.optionMode) {
                ImageStickerAsset.OPTION_MODE.NO_OPTIONS -> {}
                ImageStickerAsset.OPTION_MODE.ADJUSTMENT_OPTIONS -> {
                    // brightness, contrast, saturation
                    options.add(12)
                    options.add(10)
                    options.add(11)
                }
                ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER -> {
                    // ink color
                    options.add(2)
                }
                ImageStickerAsset.OPTION_MODE.SOLID_STICKER -> {
                    // tint color
                    options.add(1)
                }
                else -> throw RuntimeException("Not supported option mode")
            }
            // gets filled with the new sticker options
            optionList.source = stickerConfig.optionList
            // Example: a temporary sticker with ADJUSTMENT_OPTIONS and support YES shows types 14,
            // 13, 16, 15, 12, 10 and 11. If backgroundRemovalFlipped is false, type 15 is dropped
            // even though it is listed.
            optionList.setFilter(object : FilteredDataSourceList.Filter<w> {
                override fun accept(option: w) =
                options.contains(option.type) && (option.type != 15 || backgroundRemovalFlipped)
            })

            optionList.forEach {

                if (it is D) {
                    when (it.type) {
                        // A layer with no colour value gives colorIndex -1.
                        2 -> it.colorIndex =
                            layerSettings?.colorizeColorValue ?: -1
                        1 -> it.colorIndex =
                            layerSettings?.solidColorValue ?: -1
                    }
                }
            }
        }
        toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
    }

    /**
     * Makes backgroundRemovalFlipped match whether support is YES. It changes only on a mismatch
     * and then invalidates the filtered list, whose filter reads the flag.
     */
    fun refreshBackgroundRemoval() {
        if (::optionList.isInitialized) {
            if ((layerSettings?.backgroundRemovalSupport === StickerBackgroundRemovalSupport.YES &&
                    !backgroundRemovalFlipped) ||
                ((layerSettings?.backgroundRemovalSupport === StickerBackgroundRemovalSupport.NO) &&
                    backgroundRemovalFlipped)
            ) {
                backgroundRemovalFlipped = !backgroundRemovalFlipped
                optionList.invalidateWrapperList()
            }
        }
    }

    /**
     * Copies the layer's removeBackground flag into the type-15 option and redraws it; returns
     * quietly if that option is filtered out.
     */
    fun updateBackgroundRemovalOption() {
        if (::optionList.isInitialized) {
            // option 15 toggles the background removal
            val option = optionList.firstOrNull { it.type == 15 } ?: return
            (option as? b)?.g = layerSettings?.removeBackground ?: false
            listAdapter.invalidateItem(option)
        }
    }

    override fun onItemClick(item: AdapterEntity) {
        // Every clicked entity from either adapter is cast here, so both lists must hold only such
        // options.
        item as w
        when (item.type) {
            // Type 0 replaces the active tool, while type 14 pushes the same tool on top of this
            // one.
            0 -> getStateMenu().replaceActiveTool("imgly_tool_sticker_selection")
            1 -> {
                getStateMenu().pushTool("imgly_tool_sticker_tint_color")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            2 -> {
                getStateMenu().pushTool("imgly_tool_sticker_ink_color")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            3 -> {
                layerSettings?.flipHorizontal()
                saveLocalState()
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            4 -> {
                layerSettings?.flipVertical()
                saveLocalState()
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            // Sets the sprite's rotation to the negated total transform rotation, for example 90
            // gives -90. It then fires the position and placement events so the change is picked
            // up.
            5 -> {
                layerSettings?.let {
                    val trans =
                        stateHandler.getStateModel(TransformSettings::class.java).totalRotation
                    it.rotationValue = -trans
                    it.fireEvent("SpriteLayer.POSITION")
                    it.fireEvent("SpriteLayer.PLACEMENT_INVALID")
                }
                saveLocalState()
            }
            6 -> {
                layerSettings?.let {
                    layerListSettings.bringToFront(it)
                    saveLocalState()
                }
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            // Deleting the layer saves an end state rather than a local one.
            7 -> {
                layerSettings?.let {
                    layerListSettings.removeLayer(it)
                    saveEndState()
                }
            }
            8 -> {
                redoLocalState()
            }
            9 -> {
                undoLocalState()
            }
            10 -> toggleSeekBarMode(StickerOptionsSeekBarMode.CONTRAST)
            11 -> toggleSeekBarMode(StickerOptionsSeekBarMode.SATURATION)
            12 -> toggleSeekBarMode(StickerOptionsSeekBarMode.BRIGHTNESS)
            13 -> toggleSeekBarMode(StickerOptionsSeekBarMode.OPACITY)
            14 -> {
                getStateMenu().pushTool("imgly_tool_sticker_selection")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            15 -> {
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
                layerSettings?.let {
                    it.removeBackground = !it.removeBackground
                    saveLocalState()
                }
            }
            16 -> {
                // Saves before pushing the duration tool, so the state before that tool runs is
                // recorded.
                saveLocalState()
                getStateMenu().pushTool("imgly_tool_sprite_duration")
            }
        }
    }

    /**
     * Sets the redo toggle (8) and undo toggle (9) from whether one step is available. It redraws
     * every toggle option in the quick list, including ones it did not change.
     */
    fun updateHistoryToggles(historyState: HistoryState) {
        if (::quickOptionList.isInitialized) {
            quickOptionList.forEach {
                if (it is ToggleOption) {
                    // 8 is redo, 9 is undo
                    if (it.type == 8 || it.type == 9) {
                        it.toggled = if (it.type == 8) {
                            historyState.hasRedoState(1)
                        } else {
                            historyState.hasUndoState(1)
                        }
                    }
                    quickListAdapter.invalidateItem(it)
                }
            }
        }
    }

    /**
     * The bring-to-front toggle is on only while the selected layer is not already the top layer.
     */
    fun updateQuickToggles() {
        if (::quickOptionList.isInitialized) {
            quickOptionList.forEach {
                if (it is ToggleOption) {
                    // 6 is bring to front
                    if (it.type == 6) {
                        it.toggled = !layerListSettings.isTopLayer(layerListSettings.selectedLayer)
                    }

                    quickListAdapter.invalidateItem(it)
                }
            }
        }
    }

    /**
     * Choosing the active mode again turns the slider off and clears the list selection. For
     * example, tapping opacity twice first shows and then hides it. Any other mode replaces the
     * current one.
     */
    fun toggleSeekBarMode(mode: StickerOptionsSeekBarMode) {

        if (seekBarMode === mode) {
            seekBarMode = StickerOptionsSeekBarMode.NONE
            listAdapter.setSelection(null)
        } else {
            seekBarMode = mode
        }
        animateSeekBar()
    }

    /**
     * Like the colour step in refresh, but it also redraws each colour option; it does nothing
     * when no sticker layer is selected.
     */
    fun updateColorOptions() {
        if (::optionList.isInitialized) {
            if (layerSettings != null) {

                optionList.forEach { option ->

                    if (option is D) {
                        when (option.type) {
                            2 -> {
                                option.colorIndex = layerSettings?.colorizeColorValue ?: -1
                                // The adapter redraws the option with the new colour.
                                listAdapter.invalidateItem(option)
                            }
                            1 -> {
                                option.colorIndex = layerSettings?.solidColorValue ?: -1
                                listAdapter.invalidateItem(option)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read by animateSeekBar for the slider range and starting value, and by onValueChanged to
     * choose which layer property to write.
     */
    var seekBarMode: StickerOptionsSeekBarMode =
        StickerOptionsSeekBarMode.NONE

    /**
     * Animates the slider's range, value, alpha and offset toward the current seekBarMode over 300
     * ms. The quick list's offset moves along with it.
     */
    fun animateSeekBar() {

        if (::optionList.isInitialized) {
            val value = when (seekBarMode) {

                // The slider shows half of a positive stored contrast, so a stored 1.5 appears as
                // 0.75; negative values are shown unchanged.
                StickerOptionsSeekBarMode.CONTRAST -> {
                    var value = layerSettings?.let { it.contrastValue }
                        ?: Float.POSITIVE_INFINITY
                    if (value > 0) {
                        value /= 2.0f
                    }
                    value
                }
                StickerOptionsSeekBarMode.BRIGHTNESS -> {
                    layerSettings?.let { it.brightnessValue }
                        ?: Float.POSITIVE_INFINITY
                }
                StickerOptionsSeekBarMode.SATURATION -> {
                    layerSettings?.let { it.saturationValue }
                        ?: Float.POSITIVE_INFINITY
                }
                StickerOptionsSeekBarMode.OPACITY -> {
                    layerSettings?.let { it.opacityValue }
                        ?: Float.POSITIVE_INFINITY
                }
                // With no mode the value goes to 0 while the slider fades out.
                StickerOptionsSeekBarMode.NONE -> {
                    0f
                }
            }

            val visible = seekBarMode !== StickerOptionsSeekBarMode.NONE
            if (currentAnimator != null) {
                currentAnimator?.cancel()
                currentAnimator = null
            }
            val set = AnimatorSet()

            set.playTogether(
                ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, seekBarMode.min),
                ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, seekBarMode.max),
                ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, value),
                ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (visible) 1f else 0f),
                ObjectAnimator.ofFloat(
                    seekBar,
                    "translationY",
                    seekBar.translationY,
                    if (visible) 0f else seekBar.height.toFloat()
                ),
                ObjectAnimator.ofFloat(
                    quickOptionListView,
                    "translationY",
                    seekBar.translationY,
                    if (visible) 0f else seekBar.height.toFloat()
                )
            )
            set.addListener(
                object : Animator.AnimatorListener {
                    var cancled = false
                    // The slider is made visible at the start so a fade-in can be seen.
                    override fun onAnimationStart(animation: Animator) {
                        seekBar.visibility = View.VISIBLE
                    }

                    // After a fade-out the slider becomes INVISIBLE. A cancelled set leaves
                    // visibility to the animation that replaced it.
                    override fun onAnimationEnd(animation: Animator) {
                        if (!cancled) {
                            seekBar.visibility =
                                if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        cancled = true
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                }
            )
            set.duration = 300
            set.start()
            currentAnimator = set
        }
    }

    /**
     * The option list fades in and slides up from its own height to zero. The quick list fades in
     * and comes to rest at the slider's height, the hidden offset also used in onAttached.
     */
    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                optionsListView,
                "translationY",
                optionsListView.height.toFloat(),
                0f
            ),
            ObjectAnimator.ofFloat(
                quickOptionListView,
                "translationY",
                quickOptionListView.height / 2.0f,
                seekBar.height.toFloat()
            )
        )
        set.addListener(x(optionsListView, quickOptionListView))
        set.duration = 300
        return set
    }

    /**
     * Fades the whole panel out while sliding it down by the option list's height.
     */
    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                optionsListView.height.toFloat()
            )
        )
        set.addListener(x(panelView))
        set.duration = 300
        return set
    }

    /**
     * Saves local state when a drag starts, so history holds the values from before the drag.
     */
    override fun onStartTrackingTouch(seekSlider: SeekSlider) {
        saveLocalState()
    }

    /**
     * Writes the slider value into the layer property for the current mode and invalidates its
     * colour matrix; with mode NONE nothing is written.
     */
    override fun onValueChanged(seekSlider: SeekSlider, value: Float) {
        when (seekBarMode) {
            StickerOptionsSeekBarMode.CONTRAST -> {
                var value = value
                // Reverses the halving in animateSeekBar: slider 0.6 stores contrast 1.2, while
                // -0.4 stays -0.4.
                if (value > 0) {
                    value *= 2.0f
                }
                layerSettings?.let { it.contrastValue = value; it.invalidateColorMatrix() }
            }
            StickerOptionsSeekBarMode.BRIGHTNESS -> {
                layerSettings?.let { it.brightnessValue = value; it.invalidateColorMatrix() }
            }
            StickerOptionsSeekBarMode.SATURATION -> {
                layerSettings?.let { it.saturationValue = value; it.invalidateColorMatrix() }
            }
            StickerOptionsSeekBarMode.OPACITY -> {
                layerSettings?.let { it.opacityValue = value; it.invalidateColorMatrix() }
            }
            else -> {
            }
        }
    }
}
