/*
 * Reads and writes the colorize colour of the selected image sticker. With no sticker layer, the
 * shown colour is 0 and a pick does nothing.
 */
package ly.img.android.pesdk.ui.panels

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The sticker's ink colour (tool "imgly_tool_sticker_ink_color", for COLORIZED_STICKER stickers): the chosen colour
 * colorizes the selected sticker ("SpriteLayer.COLORIZE_COLOR").
 */
class ColorOptionStickerInkToolPanel @Keep constructor(stateHandler: StateHandler) : StickerOptionToolPanel2(stateHandler) {

    override fun getColor(): Int = imageStickerLayer?.colorizeColorValue ?: 0

    override fun setColor(color: Int) {
        imageStickerLayer?.let {
            it.colorizeColorValue = color
            // The order is value, colour matrix, event, then a save, so each colour pick becomes
            // one tool-level undo step.
            it.invalidateColorMatrix()
            it.fireEvent("SpriteLayer.COLORIZE_COLOR")
            saveLocalState()
        }
    }
}
