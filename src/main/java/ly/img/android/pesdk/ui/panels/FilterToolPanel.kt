/*
 * Lets the user pick an image filter from a horizontal list and set its intensity with a slider,
 * writing both into the shared FilterSettings. onAttached fills the list from UiConfigFilter,
 * selects and scrolls to the entry whose id matches the current filter, and loads the stored
 * intensity into the slider. A click on a filter item resolves it to its asset and stores it. It
 * also moves the slider to the new filter's default intensity when that differs from the previous
 * filter's. Finally it shows or hides the slider depending on whether the filter has an intensity.
 * Slider changes write the intensity straight back.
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
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * Every settings field below is fetched once from the StateHandler when the panel is constructed.
 */
class FilterToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), DataSourceListAdapter.ItemClickListener<AdapterEntity>, SeekSlider.OnSeekChangeListener {

    /**
     * Nullable because findViewById may find no seekBar. Every use goes through ?.let, so a
     * missing slider only disables intensity handling.
     */
    var seekSlider: SeekSlider? = null

    /**
     * Assigned in onAttached. Both animators read its height, so they rely on attach having run
     * first.
     */
    lateinit var optionList: HorizontalListView

    lateinit var adapter: DataSourceListAdapter

    /**
     * The settings which include all properties of the filter.
     */
    val filterSettings: FilterSettings = stateHandler[FilterSettings::class.java]
    /**
     * Used in onItemClick to map a clicked FilterItem to its FilterAsset.
     */
    val assetConfig: AssetConfig = stateHandler[AssetConfig::class.java]

    /**
     * Nothing happens when a drag starts; only value changes are acted on.
     */
    override fun onStartTrackingTouch(baseElement: SeekSlider?) {
    }

    override fun onValueChanged(baseElement: SeekSlider?, newValue: Float) {
        // Written on every change, so the intensity follows the drag instead of waiting for
        // release.
        filterSettings.filterIntensity = newValue
    }

    /**
     * Fades the panel out while sliding it down by the option list's height, over 300 ms.
     */
    override fun createExitAnimator(optionTool: View): Animator {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(optionTool, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(optionTool,
                "translationY", 0f, optionList.height.toFloat())
        )
        animatorSet.addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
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
        animatorSet.addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
        // Duration is 0 when the active tool id is imgly_tool_filter, so the panel appears at once
        // in that case; otherwise it slides in over 300 ms.
        animatorSet.duration = if ("imgly_tool_filter" == stateHandler[UiStateMenu::class.java].getToolId())
            0
        else
            300L
        return animatorSet
    }

    /**
     * FilterSettings is the only settings class this panel registers for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(FilterSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_filter
    }

    override fun onAttached(context: Context, optionToolView: View) {
        super.onAttached(context, optionToolView)
        seekSlider = optionToolView.findViewById<SeekSlider>(R.id.seekBar)
        optionList = optionToolView.findViewById<HorizontalListView>(R.id.optionList)!!

        val uiConfigFilter = stateHandler[UiConfigFilter::class.java]

        adapter = DataSourceListAdapter()
        val optionDataSource = uiConfigFilter.filterList
        adapter.setData(optionDataSource)
        adapter.onItemClickListener = this

        // Set current Filter
        val selectedItem = optionDataSource.findById(filterSettings.filterValue.id, true)
        adapter.setSelection(selectedItem)

        optionList.adapter = adapter
        // Only a found entry is redrawn and scrolled into view.
        if (selectedItem != null) {
            adapter.invalidateItem(selectedItem)
            optionList.scrollToItem(selectedItem)
        }

        seekSlider?.let {
            it.min = 0f
            it.max = 1f
            it.setSteps(255)
            it.value = filterSettings.filterIntensity
            // The listener is registered after the stored intensity is assigned, so that
            // assignment does not call back into this panel.
            it.setOnSeekBarChangeListener(this)
            // The slider starts pushed down by its current height. onItemClick moves it back to 0
            // once a filter with an intensity is chosen.
            it.translationY = it.height.toFloat()
        }
    }

    override fun onDetached() {
        // NOP
    }

    override fun onItemClick(item: AdapterEntity) {
        // Clicks on entries that are not FilterItem are ignored.
        if (item is ly.img.android.pesdk.ui.panels.item.FilterItem) {
            val filterSettings = filterSettings

            var visibleIntensitySlider = false
            // findConfig returning null (no matching asset) leaves the settings and slider
            // unchanged.
            item.findConfig(assetConfig.getAssetMap(ly.img.android.pesdk.backend.filter.FilterAsset::class.java))?.let { filter ->

                val oldFilter = filterSettings.filterValue
                val snapValue = filter.defaultIntensity
                seekSlider?.let {
                    it.snapValue = snapValue

                    // Compares the new default with the previous filter's default. Example: going
                    // from a default of 0.5 to 0.75 sets the intensity to 0.75 and animates the
                    // thumb and neutral point there. Two filters that both default to 0.5 keep the
                    // user's intensity, and only the neutral point jumps.
                    if (snapValue != oldFilter.defaultIntensity) {
                        it.snapValue = snapValue
                        filterSettings.filterIntensity = snapValue

                        val neutralStartPoint = filter.neutralStartPoint

                        // animations
                        val intensityAnim = AnimatorSet()
                        intensityAnim.playTogether(
                            ObjectAnimator.ofFloat(it, "neutralStartPoint", it.neutralStartPoint, neutralStartPoint),
                            ObjectAnimator.ofFloat(it, "value", it.value, snapValue)
                        )
                        intensityAnim.start()
                    } else {
                        it.neutralStartPoint = filter.neutralStartPoint
                    }
                }

                // Stored after the intensity branch, so the comparison above still sees the
                // previous filter.
                filterSettings.filterValue = filter

                visibleIntensitySlider = filter.hasIntensity

                optionList.scrollToItem(item)

                // Animates alpha and translationY from their current values to shown (1, 0) or
                // hidden (0, its height).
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
                        // getLocationOnScreen includes the translation, so subtracting it gives
                        // the resting top. Example: screen y 1500 with translationY 120 passes
                        // 1380.
                        updateStageOverlapping((slideLocation[1] - it.translationY).toInt())
                    } else {
                        // Passes -1 when the chosen filter has no intensity and the slider is
                        // being hidden.
                        updateStageOverlapping(-1)
                    }
                    intensityAnim.addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(it))
                    intensityAnim.start()
                }
            }
        }
    }
}
