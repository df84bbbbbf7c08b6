/*
 * Lets the user choose a focus mode from a list and set its intensity on a slider, both stored in
 * FocusSettings. onAttached switches FocusSettings into edit mode and onBeforeDetach switches it
 * back, so the two calls pair up around the panel's lifetime. The slider is shown only while the
 * mode is not NO_FOCUS. animatePanelVisibility handles this on attach and after each item click.
 * Each slider change also dispatches a preview-dirty event on LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DataSourceArrayList

class FocusToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekChangeListener, DataSourceListAdapter.ItemClickListener<ly.img.android.pesdk.ui.adapter.AdapterEntity> {
    lateinit var seekSlider: SeekSlider
    lateinit var optionList: HorizontalListView

    val focusSettings: FocusSettings = stateHandler[FocusSettings::class.java]
    val uiConfigFocus: UiConfigFocus = stateHandler[UiConfigFocus::class.java]


    override fun onStartTrackingTouch(baseElement: SeekSlider?) {}

    override fun onValueChanged(baseElement: SeekSlider?, newValue: Float) {
        focusSettings.intensity = newValue
        // Dispatched after each intensity write so the preview is flagged for redraw during the
        // drag.
        stateHandler[ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java].dispatchEvent("LayerListSettings.PREVIEW_DIRTY", false)
    }

    override fun createExitAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(optionTool, "translationY", 0f, optionList.height.toFloat())
            )
            addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
            duration = 300L
        }
    }

    override fun createShowAnimator(optionTool: View): Animator {
        return AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(optionTool, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(optionTool, "translationY", optionList.height.toFloat(), 0f)
            )
            addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(optionTool))
            // Duration is 0 when the active tool id is imgly_tool_focus; otherwise 300 ms.
            duration = if ("imgly_tool_focus" == stateHandler[UiStateMenu::class.java].getToolId()) {
                0
            } else {
                300L
            }
        }
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(FocusSettings::class.java)
    }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_focus
    }

    override fun onAttached(context: Context, optionToolView: View) {
        super.onAttached(context, optionToolView)
        // Edit mode is entered on attach and left again in onBeforeDetach.
        focusSettings.setInEditMode(true, true)
        seekSlider = optionToolView.findViewById<SeekSlider>(R.id.seekBar)!!
        // With no focus active, the slider is made invisible at once. Its translationY is set in a
        // posted runnable, so the height is read after this call returns rather than now.
        if (focusSettings.focusMode === FocusSettings.MODE.NO_FOCUS) {
            seekSlider.apply {
                alpha = 0f
                post { translationY = seekSlider.height.toFloat() }
            }
        }

        seekSlider.apply {
            min = 0f
            max = 1f
            setSteps(200)
            value = focusSettings.intensity
            // The listener is registered after the stored intensity is assigned, so that
            // assignment does not reach onValueChanged.
            setOnSeekBarChangeListener(this@FocusToolPanel)
        }

        optionList = optionToolView.findViewById<HorizontalListView>(R.id.optionList)!!
        val adapter = DataSourceListAdapter()

        val list = uiConfigFocus.optionList as DataSourceArrayList<ly.img.android.pesdk.ui.panels.item.FocusItem>
        // lastOrNull picks the last item with the current mode, so with duplicates the later entry
        // is selected. The result is null when none matches.
        val selectedItem = list.lastOrNull { it.focusMode == focusSettings.focusMode }

        adapter.setData(list)
        adapter.onItemClickListener = this
        adapter.setSelection(selectedItem)
        optionList.adapter = adapter

        // isInitial is true here, which delays the slider animation by 300 ms.
        animatePanelVisibility(focusSettings.focusMode !== FocusSettings.MODE.NO_FOCUS, true)
    }

    override fun onBeforeDetach(optionToolView: View, isApplyingActivity: Boolean): Int {
        // Edit mode is left before the base class handles detaching.
        focusSettings.setInEditMode(false, true)
        return super.onBeforeDetach(optionToolView, isApplyingActivity)
    }

    override fun onDetached() {
        // onDetached can run without onAttached having assigned seekSlider; the isInitialized
        // check avoids the lateinit exception.
        if (::seekSlider.isInitialized) {
            seekSlider.setOnSeekBarChangeListener(null)
        }
    }

    override fun onItemClick(adapterEntity: ly.img.android.pesdk.ui.adapter.AdapterEntity) {
        // The cast throws ClassCastException if the adapter delivers anything other than a
        // FocusItem.
        val mode = (adapterEntity as ly.img.android.pesdk.ui.panels.item.FocusItem).focusMode
        focusSettings.focusMode = mode
        animatePanelVisibility(focusSettings.focusMode !== FocusSettings.MODE.NO_FOCUS, false)
    }

    /**
     * Animates the slider from its current alpha and translationY to shown (1, 0) or hidden (0,
     * height) over 300 ms. updateStageOverlapping is called immediately, before the animation
     * starts. It gets the untranslated screen y when the slider is shown and -1 when it is hidden.
     */
    fun animatePanelVisibility(visible: Boolean, isInitial: Boolean) {
        AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(seekSlider, "alpha", seekSlider.alpha, if (visible) 1f else 0f),
                ObjectAnimator.ofFloat(seekSlider, "translationY", seekSlider.translationY, if (visible) 0f else seekSlider.height.toFloat())
            )
            if (visible) {
                val slideLocation = IntArray(2)
                seekSlider.getLocationOnScreen(slideLocation)
                updateStageOverlapping((slideLocation[1] - seekSlider.translationY).toInt())
            } else {
                updateStageOverlapping(-1)
            }
            addListener(ly.img.android.pesdk.utils.LayerTypeRestorer(seekSlider))

            if (isInitial) {
                startDelay = 300L
            }
            duration = 300L
            start()
        }
    }
}
