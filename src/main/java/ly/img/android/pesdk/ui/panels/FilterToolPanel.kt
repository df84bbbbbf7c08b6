package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * Tool panel that lists filters and drives an intensity slider; it is both the list's click
 * listener and the slider's change listener.
 */
class FilterToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.k, SeekSlider.a {

    var seekSlider: SeekSlider? = null

    lateinit var optionList: HorizontalListView

    lateinit var adapter: DataSourceListAdapter

    /**
     * The settings which include all properties of the filter.
     */
    val filterSettings: FilterSettings = stateHandler.h(FilterSettings::class.java)
    val assetConfig: AssetConfig = stateHandler.h(AssetConfig::class.java)

    override fun a(baseElement: SeekSlider?) {
    }

    override fun b(baseElement: SeekSlider?, newValue: Float) {
        // Every slider move writes straight into the filter settings, so the preview follows the
        // drag without waiting for release.
        filterSettings.D(newValue)
    }

    override fun createExitAnimator(optionTool: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(optionTool, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(optionTool,
                "translationY", 0f, optionList.height.toFloat())
        )
        animatorSet.addListener(ly.img.android.pesdk.utils.x(optionTool))
        animatorSet.duration = 300L
        return animatorSet
    }

    override fun createShowAnimator(optionTool: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(optionTool, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(optionTool,
                "translationY", optionList.height.toFloat(), 0f)
        )
        animatorSet.addListener(ly.img.android.pesdk.utils.x(optionTool))
        // When this panel is the first one the menu opens with, it appears at once instead of
        // sliding in.
        animatorSet.duration = if ("imgly_tool_filter" == stateHandler.h(UiStateMenu::class.java).h)
            0
        else
            300L
        return animatorSet
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(FilterSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_filter
    }

    override fun onAttached(context: Context, optionToolView: View) {
        super.onAttached(context, optionToolView)
        seekSlider = optionToolView.findViewById<SeekSlider>(R.id.seekBar)
        optionList = optionToolView.findViewById<HorizontalListView>(R.id.optionList)

        val uiConfigFilter = stateHandler.h(UiConfigFilter::class.java)

        adapter = DataSourceListAdapter()
        val optionDataSource = uiConfigFilter.n
        adapter.g(optionDataSource)
        adapter.c = this

        // Set current Filter
        val selectedItem = optionDataSource.findById(filterSettings.B().id, true)
        adapter.h(selectedItem)

        optionList.adapter = adapter
        adapter.b(selectedItem)
        if (selectedItem != null) {
            optionList.m0(selectedItem)
        }

        seekSlider?.let {
            it.min = 0f
            it.max = 1f
            // 255 steps across the 0 to 1 range give a step of about 0.0039.
            it.steps = 255
            it.value = filterSettings.C()
            it.setOnSeekBarChangeListener(this)
            // The slider starts pushed down by its own height so it stays hidden until a filter
            // that uses it is chosen.
            it.translationY = it.height.toFloat()
        }
    }

    override fun onDetached() {
        // NOP
    }

    override fun onItemClick(item: ly.img.android.pesdk.ui.adapter.a?) {
        if (item is ly.img.android.pesdk.ui.panels.item.m) {
            val filterSettings = filterSettings

            var visibleIntensitySlider = false
            item.l(assetConfig.D(ly.img.android.pesdk.backend.filter.b::class.java))?.let { filter ->

                val oldFilter = filterSettings.B()
                val snapValue = filter.d()
                seekSlider?.let {
                    it.snapValue = snapValue

                    // The intensity is reset and animated only when the new filter's snap value
                    // differs from the old one; otherwise the current intensity is kept and only
                    // the neutral point moves.
                    if (snapValue != oldFilter.d()) {
                        it.snapValue = snapValue
                        filterSettings.D(snapValue)

                        val neutralStartPoint = filter.e()

                        // animations
                        val intensityAnim = AnimatorSet()
                        intensityAnim.playTogether(
                            ObjectAnimator.ofFloat(it, "neutralStartPoint", it.neutralStartPoint, neutralStartPoint),
                            ObjectAnimator.ofFloat(it, "value", it.value, snapValue)
                        )
                        intensityAnim.start()
                    } else {
                        it.neutralStartPoint = filter.e()
                    }
                }

                // The new filter is stored after the intensity is set, so the old filter is still
                // readable for the comparison above.
                filterSettings.r.h(filterSettings, FilterSettings.t[0], filter)

                // Only filters of this subtype show the intensity slider; all others hide it.
                visibleIntensitySlider = filter is ly.img.android.pesdk.backend.filter.b.b_2

                optionList.m0(item)

                seekSlider?.let {
                    val intensityAnim = AnimatorSet()
                    intensityAnim.playTogether(
                        ObjectAnimator.ofFloat(it, "alpha", it.alpha, if (visibleIntensitySlider) 1f else 0f), ObjectAnimator.ofFloat(
                            it,
                            "translationY", it.translationY, if (visibleIntensitySlider) 0f else it.height.toFloat()
                        )
                    )

                    if (visibleIntensitySlider) {
                        val slideLocation = IntArray(2)
                        it.getLocationOnScreen(slideLocation)
                        // The stage is told where the slider's resting top will be, not where it
                        // is now, by taking the current offset back out of the screen position; -1
                        // means nothing overlaps.
                        updateStageOverlapping((slideLocation[1] - it.translationY).toInt())
                    } else {
                        updateStageOverlapping(-1)
                    }
                    intensityAnim.addListener(com.reactnativenavigation.viewcontrollers.stack.h(it))
                    intensityAnim.start()
                }
            }
        }
    }
}
