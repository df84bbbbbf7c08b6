/*
 * Connects the brush to the shared colour panel. The colour list comes from UiConfigBrush, and the
 * shown colour is read from and written to BrushSettings.brushColor. Only BrushSettings is named
 * for history, so this panel's steps and its end save cover the brush values but not the layer
 * list.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEntity
import ly.img.android.pesdk.ui.model.state.UiConfigBrush

/**
 * The brush colour panel (tool "imgly_tool_brush_color", pushed by BrushToolPanel): the colours of UiConfigBrush, the
 * chosen one becomes the colour of the next strokes. The brush stays in edit mode below it, so strokes can go on.
 */
class ColorOptionBrushToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val brushSettings: BrushSettings = stateHandler.getStateModel(BrushSettings::class.java)
    private val uiConfigBrush: UiConfigBrush = stateHandler.getStateModel(UiConfigBrush::class.java)

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(BrushSettings::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun getColorList(): List<AdapterEntity> = uiConfigBrush.colorList as List<AdapterEntity>

    override fun getColor(): Int = brushSettings.brushColor

    override fun setColor(color: Int) {
        brushSettings.brushColor = color
    }

    companion object {
        const val TOOL_ID = "imgly_tool_brush_color"
    }
}
