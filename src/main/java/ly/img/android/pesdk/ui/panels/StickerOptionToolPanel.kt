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
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.constants.StickerOptionsSeekBarMode
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.D
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.b
import ly.img.android.pesdk.ui.panels.item.w
import ly.img.android.pesdk.ui.utils.FilteredDataSourceList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.x

/**
 * Panel that shows options for sticker layers.
 */
class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler),
    DataSourceListAdapter.k<w>,
    SeekSlider.a {
    lateinit var optionList: FilteredDataSourceList<w>
    lateinit var quickOptionList: DataSourceArrayList<w>
    lateinit var optionsListView: HorizontalListView
    lateinit var quickOptionListView: HorizontalListView
    lateinit var listAdapter: DataSourceListAdapter
    lateinit var quickListAdapter: DataSourceListAdapter

    lateinit var seekBar: SeekSlider
    var layerSettings: ImageStickerLayerSettings? = null
    val layerListSettings: LayerListSettings =
        stateHandler.h(LayerListSettings::class.java)
    val stickerConfig: UiConfigSticker = stateHandler.h(UiConfigSticker::class.java)
    var currentAnimator: AnimatorSet? = null
    var backgroundRemovalFlipped = false

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        seekBar = panelView.findViewById(R.id.seekBar)
        optionsListView = panelView.findViewById(R.id.optionList)
        optionsListView.setAnimated(false)
        quickOptionListView = panelView.findViewById(R.id.quickOptionList)
        seekBar.setOnSeekBarChangeListener(this)
        // The slider starts hidden and pushed down by its own height, with the quick options list
        // shifted by the same amount. Its height may still be zero at this point, so the offset
        // takes effect later through animateSeekBar.
        seekBar.m = -1f
        seekBar.n = 1f
        seekBar.alpha = 0f
        seekBar.value = 0f
        seekBar.translationY = seekBar.height.toFloat()
        quickOptionListView.translationY = seekBar.height.toFloat()

        listAdapter = DataSourceListAdapter()
        optionList = FilteredDataSourceList()
        // The same source is set again in refresh, where a filter based on the selected sticker is
        // then applied.
        optionList.setSource(stickerConfig.s.a(stickerConfig, UiConfigSticker.v[1]) as DataSourceArrayList<w>)
        listAdapter.c = this
        listAdapter.g(optionList)
        optionsListView.adapter = listAdapter

        quickListAdapter = DataSourceListAdapter()
        quickOptionList = stickerConfig.t.a(stickerConfig, UiConfigSticker.v[2]) as DataSourceArrayList<w>
        quickListAdapter.g(quickOptionList)
        quickListAdapter.c = this
        quickOptionListView.adapter = quickListAdapter

        refresh()
    }

    override fun onBeforeDetach(panelView: View, instant: Boolean): Int {
        // Called before the panel detaches from the still-selected layer; layerSettings is cleared
        // afterwards in onDetached.
        layerSettings?.J(false, true)
        return super.onBeforeDetach(panelView, instant)
    }

    override fun onDetached() {
        layerSettings = null
    }

    fun getStateMenu(): UiStateMenu {
        return stateHandler.h(UiStateMenu::class.java)
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>?> {
        return arrayOf(LayerListSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_sticker_options
    }

    override fun refresh() {
        // Whenever the selection is not an image sticker layer, layerSettings becomes null and the
        // option list keeps its previous filter.
        layerSettings = layerListSettings.r as? ImageStickerLayerSettings
        // The background removal option is available only for a temporary sticker whose layer
        // reports support as YES; a missing layer or sticker leaves this false.
        backgroundRemovalFlipped = layerSettings?.m0()?.isTemporary == true &&
            layerSettings?.T === StickerBackgroundRemovalSupport.YES
        val sticker = layerSettings?.m0()
        if (sticker != null) {

            // 14: sticker selection, 13: opacity, 16: duration, 15: background removal
            val options = ArrayList<Int>()
            options.add(14)
            options.add(13)
            options.add(16)
            if (sticker.isTemporary) {
                options.add(15)
            }

            // Each option mode adds its own color or adjustment entries; any mode not listed here
            // throws.
            when (sticker.b) {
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
            optionList.setSource(stickerConfig.s.a(stickerConfig, UiConfigSticker.v[1]) as DataSourceArrayList<w>)
            // Option 15 appears only when it is in the allowed set, which requires a temporary
            // sticker, and when backgroundRemovalFlipped is true. Both conditions must hold for
            // the background removal option to be listed.
            optionList.setFilter { option ->
                options.contains(option.d) && (option.d != 15 || backgroundRemovalFlipped)
            }

            optionList.forEach {

                if (it is D) {
                    when (it.d) {
                        // A color option shows the layer's current ink or tint color, or -1 when
                        // there is no layer.
                        2 -> it.f =
                            layerSettings?.V() ?: -1
                        1 -> it.f =
                            layerSettings?.Y() ?: -1
                    }
                }
            }
        }
        // Every refresh closes the slider.
        toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
    }

    fun refreshBackgroundRemoval() {
        if (::optionList.isInitialized) {
            // Flips the flag only when it disagrees with the layer's support state: YES while
            // unflipped, or NO while flipped. The list is then invalidated so the filter in
            // refresh is re-evaluated; when they already agree nothing is redrawn.
            if ((layerSettings?.T === StickerBackgroundRemovalSupport.YES &&
                    !backgroundRemovalFlipped) ||
                ((layerSettings?.T === StickerBackgroundRemovalSupport.NO) &&
                    backgroundRemovalFlipped)
            ) {
                backgroundRemovalFlipped = !backgroundRemovalFlipped
                optionList.invalidateWrapperList()
            }
        }
    }

    fun updateBackgroundRemovalOption() {
        if (::optionList.isInitialized) {
            // option 15 toggles the background removal
            val option = optionList.firstOrNull { it.d == 15 } ?: return
            (option as? b)?.g = layerSettings?.l0() ?: false
            listAdapter.e(option)
        }
    }

    override fun onItemClick(item: w) {
        when (item.d) {
            0 -> getStateMenu().D("imgly_tool_sticker_selection")
            1 -> {
                getStateMenu().F("imgly_tool_sticker_tint_color")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            2 -> {
                getStateMenu().F("imgly_tool_sticker_ink_color")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            3 -> {
                layerSettings?.Q()
                saveLocalState()
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            4 -> {
                layerSettings?.S()
                saveLocalState()
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            5 -> {
                layerSettings?.let {
                    val trans =
                        stateHandler.h(TransformSettings::class.java).e0()
                    // Rotates the sticker by the negative of the transform value, then marks its
                    // position and placement for recalculation.
                    it.k0(-trans)
                    it.O("SpriteLayer.POSITION")
                    it.O("SpriteLayer.PLACEMENT_INVALID")
                }
                saveLocalState()
            }
            6 -> {
                layerSettings?.let {
                    layerListSettings.D(it)
                    saveLocalState()
                }
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            7 -> {
                layerSettings?.let {
                    layerListSettings.K(it)
                    // Saves the end state here, while the other edits save local state.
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
                getStateMenu().F("imgly_tool_sticker_selection")
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
            }
            15 -> {
                toggleSeekBarMode(StickerOptionsSeekBarMode.NONE)
                layerSettings?.let {
                    // Inverts the layer's background removal flag, then records an undo step.
                    it.S.h(it, ImageStickerLayerSettings.V[4], !it.l0())
                    saveLocalState()
                }
            }
            16 -> {
                // The state is saved before opening the duration tool, so its changes begin from a
                // recorded point.
                saveLocalState()
                getStateMenu().F("imgly_tool_sprite_duration")
            }
        }
    }

    fun updateHistoryToggles(historyState: HistoryState) {
        if (::quickOptionList.isInitialized) {
            quickOptionList.forEach {
                if (it is ToggleOption) {
                    // 8 is redo, 9 is undo
                    if (it.d == 8 || it.d == 9) {
                        // Redo is enabled when the history can move one step forward, undo when it
                        // can move one step back.
                        it.e_3 = if (it.d == 8) {
                            historyState.F(1)
                        } else {
                            historyState.G(1)
                        }
                    }
                    quickListAdapter.e(it)
                }
            }
        }
    }

    fun updateQuickToggles() {
        if (::quickOptionList.isInitialized) {
            quickOptionList.forEach {
                if (it is ToggleOption) {
                    // 6 is bring to front
                    if (it.d == 6) {
                        // Bring to front is disabled when the query on the selected layer returns
                        // true.
                        it.e_3 = !layerListSettings.I(layerListSettings.r)
                    }

                    quickListAdapter.e(it)
                }
            }
        }
    }

    fun toggleSeekBarMode(mode: StickerOptionsSeekBarMode) {

        // Choosing the mode that is already active closes the slider by returning to NONE and
        // clearing the list selection, so each adjustment option works as an open/close toggle.
        if (seekBarMode === mode) {
            seekBarMode = StickerOptionsSeekBarMode.NONE
            listAdapter.h(null)
        } else {
            seekBarMode = mode
        }
        animateSeekBar()
    }

    fun updateColorOptions() {
        if (::optionList.isInitialized) {
            if (layerSettings != null) {

                optionList.forEach { option ->

                    if (option is D) {
                        when (option.d) {
                            2 -> {
                                option.f = layerSettings?.V() ?: -1
                                // Marks the option as changed before asking the adapter to redraw
                                // it.
                                option.c_3 = true
                                listAdapter.e(option)
                            }
                            1 -> {
                                option.f = layerSettings?.Y() ?: -1
                                option.c_3 = true
                                listAdapter.e(option)
                            }
                        }
                    }
                }
            }
        }
    }

    var seekBarMode: StickerOptionsSeekBarMode =
        StickerOptionsSeekBarMode.NONE

    fun animateSeekBar() {

        if (::optionList.isInitialized) {
            val value = when (seekBarMode) {

                // The slider edits contrast on a compressed scale: positive stored values are
                // halved for display and doubled on write, so stored 1.6 shows as 0.8 and slider
                // 0.8 stores 1.6. Negative values pass through unchanged. Keep this in step with
                // the CONTRAST branch of the slider callback.
                StickerOptionsSeekBarMode.CONTRAST -> {
                    // With no selected layer the target value is positive infinity rather than a
                    // number in range; the other adjustment modes behave the same way.
                    var value = layerSettings?.let { (it.G.a(it, SpriteLayerSettings.M[8]) as Number).toFloat() }
                        ?: Float.POSITIVE_INFINITY
                    if (value > 0) {
                        value /= 2.0f
                    }
                    value
                }
                StickerOptionsSeekBarMode.BRIGHTNESS -> {
                    layerSettings?.let { (it.H.a(it, SpriteLayerSettings.M[9]) as Number).toFloat() }
                        ?: Float.POSITIVE_INFINITY
                }
                StickerOptionsSeekBarMode.SATURATION -> {
                    layerSettings?.let { (it.I.a(it, SpriteLayerSettings.M[10]) as Number).toFloat() }
                        ?: Float.POSITIVE_INFINITY
                }
                StickerOptionsSeekBarMode.OPACITY -> {
                    layerSettings?.let { (it.F.a(it, SpriteLayerSettings.M[7]) as Number).toFloat() }
                        ?: Float.POSITIVE_INFINITY
                }
                StickerOptionsSeekBarMode.NONE -> {
                    0f
                }
            }

            val visible = seekBarMode !== StickerOptionsSeekBarMode.NONE
            // A running animation is cancelled before the new one starts, so quick repeated taps
            // always animate from the slider's current min, max, value, alpha and position rather
            // than fighting an older animator.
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
                    // The slider is made visible at the start so a fade-in can be seen even when
                    // it was INVISIBLE beforehand.
                    override fun onAnimationStart(animation: Animator) {
                        seekBar.visibility = View.VISIBLE
                    }

                    // A cancelled animation leaves visibility alone, because the animator that
                    // replaced it will set it. A finished one hides the slider when it ended fully
                    // transparent.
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
     * Saves local state when the slider reports through this callback.
     */
    override fun a(seekSlider: SeekSlider) {
        saveLocalState()
    }

    /**
     * The slider value is written to the property for the active mode, and the layer is then
     * notified. In NONE mode it is ignored.
     */
    override fun b(seekSlider: SeekSlider, value: Float) {
        when (seekBarMode) {
            StickerOptionsSeekBarMode.CONTRAST -> {
                // Inverse of the halving in animateSeekBar: a positive slider value is doubled
                // before it is stored, so slider 0.5 stores 1.0, while negative values are stored
                // as they are.
                var value = value
                if (value > 0) {
                    value *= 2.0f
                }
                layerSettings?.let { it.G.h(it, SpriteLayerSettings.M[8], value); it.P() }
            }
            StickerOptionsSeekBarMode.BRIGHTNESS -> {
                layerSettings?.let { it.H.h(it, SpriteLayerSettings.M[9], value); it.P() }
            }
            StickerOptionsSeekBarMode.SATURATION -> {
                layerSettings?.let { it.I.h(it, SpriteLayerSettings.M[10], value); it.P() }
            }
            StickerOptionsSeekBarMode.OPACITY -> {
                layerSettings?.let { it.F.h(it, SpriteLayerSettings.M[7], value); it.P() }
            }
            else -> {
            }
        }
    }
}
