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
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.H
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.w
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.x

/**
 * Panel with two lists. The option list picks a text design, and the quick-option list holds
 * toggles and actions for the selected text design layer.
 */
class LegacyTextDesignOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    val g: LayerListSettings = stateHandler.h(LayerListSettings::class.java)
    val h: UiConfigTextDesign = stateHandler.h(UiConfigTextDesign::class.java)
    val i: AssetConfig = stateHandler.h(AssetConfig::class.java)

    var b: HorizontalListView? = null
    var a: DataSourceListAdapter? = null
    var k: DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.I>? = null

    var c: HorizontalListView? = null
    var e: DataSourceListAdapter? = null
    var d: DataSourceArrayList<w>? = null

    var j: TextDesignLayerSettings? = null
    val f: UiStateTextDesign = stateHandler.h(UiStateTextDesign::class.java)

    /**
     * Returns the currently selected layer only when it is a text design layer, and null
     * otherwise.
     */
    fun g(): TextDesignLayerSettings? {
        val stickerSettings = g.r
        return if (stickerSettings is TextDesignLayerSettings) {
            stickerSettings
        } else null
    }

    override fun getLayoutResource() = R.layout.imgly_panel_tool_text_design_option

    override fun getHistorySettings() =
        arrayOf<Class<out Settings<*>>>(LayerListSettings::class.java)

    override fun onAttached(context: Context?, rootView: View) {
        super.onAttached(context, rootView)

        k = h.C()
        b = rootView.findViewById(R.id.optionList)
        c = rootView.findViewById(R.id.quickOptionList)

        a = DataSourceListAdapter().also {
            it.g(k)
            it.c = b()
        }

        // j keeps its previous value when the selected layer is some other type.
        val layer = g.r
        if (layer is TextDesignLayerSettings) {
            j = layer
        }

        // Needs k, a and b assigned above, since setSelection dereferences them with !!.
        setSelection()

        c?.let {
            @Suppress("UNCHECKED_CAST")
            d = h.r.a(h, UiConfigTextDesign.x[0]) as DataSourceArrayList<w>

            e = DataSourceListAdapter().also { adapter ->
                adapter.g(d)
                adapter.c = a()
            }

            c?.adapter = e
            // This loop dereferences j with !!, so a quick option of type H fails here unless a
            // text design layer was selected at attach time.
            for (quickOption in d!!) {
                if (quickOption is H) {
                    val toggleOption = quickOption
                    toggleOption.g = j!!.q0()
                }
            }
        }

        b?.adapter = a
    }

    override fun createShowAnimator(view: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(b, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(c, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(b, "translationY", b!!.height.toFloat(), 0f),
            ObjectAnimator.ofFloat(c, "translationY", c!!.height.toFloat(), 0f)
        )
        // Both list views must be inflated by now, because the !! above and here throw if either
        // id is missing from the layout.
        set.addListener(x(b!!, c!!))
        set.duration = 300L
        return set
    }

    override fun onBeforeDetach(rootView: View, confirm: Boolean): Int {
        // Runs before the superclass detach so the layer's flag change happens while the panel is
        // still attached.
        g()?.J(false, true)
        return super.onBeforeDetach(rootView, confirm)
    }

    /**
     * Left empty on purpose, so the superclass cleanup does not run for this panel.
     */
    override fun onDetached() {}

    override fun createExitAnimator(view: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view, "translationY", 0f, b!!.height.toFloat())
        )
        set.addListener(x(view))
        set.duration = 300L
        return set
    }

    override fun refresh() {
        val settings = g.r

        // A selection of another layer type leaves the panel showing the last text design layer.
        if (settings is TextDesignLayerSettings) {
            if (j != settings) {
                j = settings
            }

            setSelection()
        }
    }

    /**
     * Matches by id without version, so a design stored under a different version still highlights
     * its list item.
     */
    fun setSelection() {
        j?.let {
            val styleSelection = it.p0().idWithoutVersion
            val item = k!!.findById(styleSelection)
            a!!.h(item)
            b!!.m0(item)
        }
    }

    /**
     * Enables or disables the undo (3) and redo (4) toggles from whether the history can step back
     * or forward at level 1. The adapter is told about every toggle, whether or not its state
     * changed.
     */
    fun h(state: HistoryState) {
        d?.let {
            for (option in it) {
                if (option is ToggleOption) {
                    val optionToggle = option
                    // 4 is redo, 3 is undo
                    if (option.d == 4 || option.d == 3) {
                        optionToggle.e =
                            optionToggle.d == 4 && state.F(1) ||
                                    option.d == 3 && state.G(1)
                    }
                    e!!.e(optionToggle)
                }
            }
        }
    }

    fun i() {
        d?.let {
            for (option in it) {
                if (option is ToggleOption) {
                    val optionToggle = option
                    // Option 1 is disabled when g.I reports true for the selected layer.
                    if (option.d == 1) {
                        optionToggle.e = !g.I(g.r)
                    }
                    e!!.e(optionToggle)
                }
            }
        }
    }

    inner class a : DataSourceListAdapter.k {
        override fun onItemClick(item: ly.img.android.pesdk.ui.adapter.a) {
            val optionItem = item as w
            // The option ids follow the existing undo/redo mapping: 3 is undo and 4 is redo.
            when (optionItem.d) {
                2 -> {
                    val settings = g()
                    if (settings != null) {
                        g.K(settings)
                        // Deleting the layer saves an end state, while the other edits save a
                        // local state.
                        saveEndState()
                    }
                }
                4 -> redoLocalState()
                3 -> undoLocalState()
                1 -> {
                    val settings = g()
                    if (settings != null) {
                        g.D(settings)
                        saveLocalState()
                    }
                }
                5 -> stateHandler.h(UiStateMenu::class.java).D("imgly_tool_text_design")
                0 -> {
                    val toggleItem = optionItem as H
                    // Flips the invert flag. The change is then announced under
                    // "TextDesignLayerSettings.INVERT", and the toggle is refreshed from the
                    // stored value.
                    j!!.P.h(j, TextDesignLayerSettings.V[2], !j!!.q0())
                    j!!.e("TextDesignLayerSettings.INVERT", false)
                    toggleItem.g = j!!.q0()
                    e!!.e(toggleItem)
                }
            }
        }
    }

    inner class b : DataSourceListAdapter.k {
        override fun onItemClick(item: ly.img.android.pesdk.ui.adapter.a) {
            val designItem = item as ly.img.android.pesdk.ui.panels.item.I
            val settings = g()
            val textDesign = designItem.l(i.D(TextDesign::class.java)) as TextDesign?
            if (settings != null && textDesign != null) {
                // The UI state remembers the chosen design id apart from the layer.
                f.g = textDesign.id

                settings.Q.h(settings, TextDesignLayerSettings.V[3], textDesign)
                settings.e("TextDesignLayerSettings.CONFIG", false)

                // A fresh nanoTime seed is set on every design pick, so picking the same design
                // again still produces a new layout.
                settings.S.h(settings, TextDesignLayerSettings.V[5], System.nanoTime())
                settings.e("TextDesignLayerSettings.SEED", false)

                // Does nothing when no text design layer is selected or the item resolves to no
                // TextDesign.
                saveLocalState()
            }
        }
    }
}
