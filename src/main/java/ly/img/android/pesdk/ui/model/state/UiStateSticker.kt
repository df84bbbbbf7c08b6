/*
 * A plain field with no settings property behind it. A new state starts at index 0, the first
 * category in the list.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The sticker tool's ui state: the position of the category last chosen in the sticker panel's category list, so the
 * panel opens on it again ("UiStateSticker.SELECTED_CATEGORY_CHANGED" tells of a change).
 */
open class UiStateSticker : ImglyState() {
  var selectedCategoryIndex: Int = 0
}
