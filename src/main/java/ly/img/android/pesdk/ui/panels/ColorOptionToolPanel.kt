/*
 * Shows a horizontal list of colours supplied by a subclass, marks the entry that matches the
 * current colour, and passes every tapped colour to the subclass through setColor. Tapping an
 * entity of type h shows the colour pipette by making its state the active layer. Tapping any
 * other colour item hides the pipette, and detaching hides it too. setPipetteColor forwards the
 * pipette's colour only while the pipette is visible, so pipette updates that arrive after hiding
 * change nothing.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import com.alrolio.android.R

import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.h
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/**
 * Base of the colour panels (brush, text foreground/background, sticker tint/ink, text design): a list of the
 * subclass's colours ([getColorList]) with the current one ([getColor]) selected; a tap on a colour hands it to
 * [setColor]. The pipette entry of the list ([h]) puts the colour pipette on the image: while it is shown, each colour
 * it picks ("ColorPipetteState.COLOR", ColorPipettePanelCalls) reaches [setColor] through [setPipetteColor].
 */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    DataSourceListAdapter.ItemClickListener<AdapterEntity> {

    /**
     * Both state models are fetched lazily on first use, so constructing a panel does not touch
     * the state handler.
     */
    private val colorPipetteState: ColorPipetteState by lazy { stateHandler.getStateModel(ColorPipetteState::class.java) }
    private val layerList: LayerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private var colorListView: HorizontalListView? = null
    private var listAdapter: DataSourceListAdapter? = null

    /** The colours the panel offers. */
    abstract fun getColorList(): List<AdapterEntity>

    /** The colour the edited setting has now. */
    abstract fun getColor(): Int

    /** Gives the chosen colour to the edited setting. */
    abstract fun setColor(color: Int)

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_color_option

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val colorList = getColorList()
        val color = getColor()
        // Entities of type h are excluded, so a colour they carry never becomes the selection.
        // When no colour matches, selected is null and no entry is marked.
        val selected = colorList.firstOrNull { it is ColorItem2 && it !is h && it.colorConfig.color == color }
        listAdapter = DataSourceListAdapter().also {
            it.setData(colorList)
            it.setSelection(selected)
            it.onItemClickListener = this
        }
        colorListView = panelView.findViewById<HorizontalListView>(R.id.optionList)?.also { list ->
            list.adapter = listAdapter
            // Only an AbstractItem can be scrolled to. A null selection fails this check, and the
            // list stays at its start.
            if (selected is AbstractItem) list.scrollToItem(selected)
        }
    }

    override fun onDetached() {
        // Hiding here means the pipette does not stay on the image once the panel is gone.
        hidePipette()
        colorListView = null
        listAdapter = null
    }

    override fun onItemClick(entity: AdapterEntity) {
        if (entity !is ColorItem2) return
        // An h entity is also a ColorItem2, so it passes the check above. The colour is set in
        // both branches, so an h tap also applies its own colour until the pipette reports one.
        if (entity is h) showPipette() else hidePipette()
        setColor(entity.colorConfig.color)
    }

    /** The pipette picked a new colour: while the pipette is shown, it becomes the panel's colour. */
    fun setPipetteColor() {
        if (colorPipetteState.isPipetteVisible) {
            setColor(colorPipetteState.pipetteColor)
        }
    }

    /** The pipette becomes the active (touched) layer beside the selection, so the edited layer stays selected. */
    private fun showPipette() {
        // Returning early when the pipette is already visible avoids sending the active-layer
        // event again on repeated taps.
        if (colorPipetteState.isPipetteVisible) return
        colorPipetteState.setInEditMode(true, false)
        layerList.activeLayer = colorPipetteState
        layerList.dispatchEvent("LayerListSettings.ACTIVE_LAYER", false)
    }

    private fun hidePipette() {
        if (colorPipetteState.isPipetteVisible) {
            // The guard keeps setInEditMode from running when the pipette is already hidden.
            colorPipetteState.setInEditMode(false, true)
        }
    }
}
