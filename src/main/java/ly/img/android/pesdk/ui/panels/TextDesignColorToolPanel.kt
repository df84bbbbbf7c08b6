/*
 * Lets the user choose a color for the text design layer that was selected when the panel
 * attached. It reads the palette from UiConfigTextDesign and the current color from the cached
 * layer, and writes picks both to UiStateTextDesign and to that layer.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign

@Keep
open class TextDesignColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val textDesignConfig: UiConfigTextDesign = stateHandler.getStateModel(UiConfigTextDesign::class.java)
  private val textDesignUiState: UiStateTextDesign = stateHandler.getStateModel(UiStateTextDesign::class.java)
  /**
   * Filled in preAttach and cleared in onDetached; it stays null when the selection is not a text
   * design layer.
   */
  private var currentTextDesignLayerSettings: TextDesignLayerSettings? = null

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)


  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    val selectedLayer = layerListSettings.selectedLayer
    currentTextDesignLayerSettings =
      (if (selectedLayer is TextDesignLayerSettings) selectedLayer else null)
  }


  override fun onDetached() {
    super.onDetached()
    currentTextDesignLayerSettings = null
  }

  override fun getColorList() = textDesignConfig.getColorListValue()

  /**
   * Reports 0 when no text design layer is cached.
   */
  override fun getColor() = currentTextDesignLayerSettings?.color ?: 0

  /**
   * The UI state gets the color even without a layer, and saveLocalState runs after both writes.
   */
  override fun setColor(color: Int) {
    textDesignUiState.setTextColor(color)
    currentTextDesignLayerSettings?.color = color
    saveLocalState()
  }

  override fun getHistoryLevel() = -2


  companion object {
    const val TOOL_ID = "imgly_tool_text_design_color"
  }
}
