/*
 * Builds the overlay panel from an overlay list f, a blend-mode list g, a mode bar e and an
 * intensity slider d, all bound to OverlaySettings b. onAttached wires the two adapters with the
 * current asset and blend mode preselected, then shows or hides the slider and mode bar depending
 * on whether an overlay other than NONE is set. h and g animate the slider and the mode bar, each
 * first cancelling the animation still held in k or j. Moving the slider writes the intensity and
 * marks the layer preview dirty.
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
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.DelayedEventDispatcher
import ly.img.android.pesdk.utils.LayerTypeRestorer

/**
 * Panel for choosing an image overlay, its blend mode and its intensity. The slider reports
 * changes through SeekSlider.OnSeekChangeListener.
 */
class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler),
    SeekSlider.OnSeekChangeListener {

    val a = stateHandler[AssetConfig::class.java]
    val b = stateHandler[OverlaySettings::class.java]
    val c = stateHandler[UiConfigOverlay::class.java]

    var d: SeekSlider? = null
    var g: HorizontalListView? = null

    var f: HorizontalListView? = null
    var e: View? = null
    var h: DataSourceListAdapter? = null
    var i: DataSourceListAdapter? = null
    var j: AnimatorSet? = null
    var k: AnimatorSet? = null

    /**
     * The dispatcher's listener list gets an OverlayModeBarHideCallback bound to this panel moved
     * to its end.
     */
    val l =
        DelayedEventDispatcher<Enum<*>?>(null).also { it.listeners.moveToEnd(OverlayModeBarHideCallback(this)) }

    override fun getLayoutResource(): Int {
        return R.layout.imgly_panel_tool_overlay
    }

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(OverlaySettings::class.java)

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        e = panelView.findViewById(R.id.modeBar)
        d = panelView.findViewById(R.id.seekBar)
        f = panelView.findViewById(R.id.optionList)
        g = panelView.findViewById(R.id.modesList)

        h = DataSourceListAdapter().also { adapter ->
            adapter.setData(c.overlayList)
            adapter.onItemClickListener = OverlayItemClickListener(this)
            // The selection is null when the stored overlay id is not in the list.
            adapter.setSelection(c.overlayList.findById(b.overlayAsset.id))
        }
        i = DataSourceListAdapter().also { adapter ->
            adapter.setData(c.blendModeList)
            adapter.onItemClickListener = OverlayBlendModeClickListener(this)
            // Blend modes are compared by reference, and the selection is null if no item matches.
            adapter.setSelection(c.blendModeList.firstOrNull { modeItem ->
                (modeItem as ly.img.android.pesdk.ui.panels.item.BlendModeItem).blendMode === b.blendMode
            })
        }

        f?.let { list ->
            h?.let { adapter ->
                list.adapter = adapter
                list.scrollToPosition(adapter.dataSource.indexOf(adapter.selection))
            }
        }
        g?.let { list ->
            i?.let { adapter ->
                list.adapter = adapter
                list.scrollToPosition(adapter.dataSource.indexOf(adapter.selection))
                list.setOnTouchListener(OverlayModesTouchListener(this@OverlayToolPanel))
            }
        }

        d?.let { sbh ->
            sbh.min = 0f
            sbh.max = 1f
            // The 0..1 range is split into 255 steps, so each step changes the intensity by 1/255.
            sbh.setSteps(255)
            sbh.value = b.overlayIntensity
            sbh.setOnSeekBarChangeListener(this@OverlayToolPanel)
            // The slider starts pushed down by its own height, which is the hidden position that
            // h(false) animates to.
            sbh.translationY = sbh.height.toFloat()
        }
        val noOverlay = ly.img.android.pesdk.backend.model.config.OverlayAsset.NONE
        // With an overlay set, both the slider and the mode bar are shown; the mode bar appears
        // without delay.
        h(noOverlay != b.overlayAsset)
        g(noOverlay != b.overlayAsset, false)
    }

    override fun onDetached() {}

    /**
     * Animates the slider from its current alpha and offset, so a reversal that interrupts a
     * running animation does not jump.
     */
    fun h(show: Boolean) {
        val seekBarAssigned = d ?: return
        k?.cancel()
        val set = AnimatorSet()

        set.playTogether(
            ObjectAnimator.ofFloat(
                seekBarAssigned, "alpha",
                seekBarAssigned.alpha, if (show) 1f else 0f
            ),
            ObjectAnimator.ofFloat(
                seekBarAssigned, "translationY",
                seekBarAssigned.translationY, if (!show) seekBarAssigned.height.toFloat() else 0f
            )
        )

        if (show) {
            val tmp = IntArray(2)
            seekBarAssigned.getLocationOnScreen(tmp)
            // Subtracting the translation gives the slider's resting top. For example, a screen y
            // of 1500 with translationY 120 gives 1380, which is reported as the stage overlap; -1
            // is reported when hiding.
            val y = (tmp[1] - seekBarAssigned.translationY).toInt()

            updateStageOverlapping(y)
        } else {
            updateStageOverlapping(-1)
        }

        set.addListener(LayerTypeRestorer(seekBarAssigned))
        set.start()
        // The set is kept so that the next call can cancel it.
        k = set
    }

    /**
     * Same scheme as h, for the mode bar. With delay set, the animation starts after 300 ms and
     * reports no stage overlap.
     */
    fun g(show: Boolean, delay: Boolean) {
        val modeBarAssigned = e ?: return
        j?.cancel()
        val set = AnimatorSet()

        set.playTogether(
            ObjectAnimator.ofFloat(
                modeBarAssigned, "alpha",
                modeBarAssigned.alpha, if (show) 1f else 0f
            ),
            ObjectAnimator.ofFloat(
                modeBarAssigned, "translationY",
                modeBarAssigned.translationY, if (!show) modeBarAssigned.height.toFloat() else 0f
            )
        )

        set.addListener(LayerTypeRestorer(modeBarAssigned))

        if (delay) {
            set.startDelay = 300L
        }

        set.start()
        j = set
    }

    override fun onValueChanged(bar: SeekSlider?, f: Float) {
        b.setOverlayIntensity(f)
        // Marks the layer preview dirty so that the new intensity is redrawn.
        stateHandler[ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java].dispatchEvent("LayerListSettings.PREVIEW_DIRTY", false)
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()

        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(
                panelView, "translationY",
                (f ?: panelView).height.toFloat(), 0f
            )
        )

        set.addListener(LayerTypeRestorer(panelView))
        // Duration is 0 when the active tool id is imgly_tool_overlay and 300 ms otherwise.
        set.duration = if (stateHandler[UiStateMenu::class.java].getToolId()
            == "imgly_tool_overlay"
        ) 0L else 300L
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()

        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, (f ?: panelView).height.toFloat())
        )

        set.addListener(LayerTypeRestorer(panelView))
        set.duration = 300L
        return set
    }

    /**
     * Touch start needs no action; only value changes are handled.
     */
    override fun onStartTrackingTouch(bar: SeekSlider?) {}
}
