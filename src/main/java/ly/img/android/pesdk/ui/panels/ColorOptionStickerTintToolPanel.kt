/*
 * Reads and writes the solid colour of the selected image sticker. With no sticker layer, the
 * shown colour is 0 and a pick does nothing.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The sticker's tint colour (tool "imgly_tool_sticker_tint_color", for SOLID_STICKER stickers): the sticker is drawn
 * in the chosen solid colour ("SpriteLayer.SOLID_COLOR").
 */
class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) : StickerOptionToolPanel2(stateHandler) {

    override fun getColor(): Int = imageStickerLayer?.solidColorValue ?: 0

    override fun setColor(color: Int) {
        imageStickerLayer?.let {
            it.solidColorValue = color
            // The colour matrix is invalidated before the event fires, and each pick is saved as
            // one tool-level undo step.
            it.invalidateColorMatrix()
            it.fireEvent("SpriteLayer.SOLID_COLOR")
            saveLocalState()
        }
    }
}
