/*
 * Holds the editor's main-menu configuration as parcelable settings: the tool list, an initial
 * tool id, single-tool and close-dialog flags, and a quick options list of toggle and action
 * items. prepareToolList ties these together. It replaces some quick options outside the video
 * editor, fills an empty tool list with one entry per enabled feature whose panel class loads, and
 * then writes the single tool's id into the UiStateMenu state when single-tool mode applies. A
 * tool list filled before that call is left as it is. CREATOR rebuilds instances from a Parcel
 * through the parcel constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import com.alrolio.android.R

import io.sentry.android.core.SentryLogcatAdapter

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.kotlin_extension.loadedClass
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel), Parcelable {

  /** Id of the tool to start with. */
  var initialToolValue: String? by settingsProperty<String?>(null, RevertStrategy.NONE)

  /** The list of tools in the main menu. */
  var toolList: DataSourceIdItemList<ToolItem> by settingsProperty(DataSourceIdItemList<ToolItem>(), RevertStrategy.NONE)

  /** If true and the only tool in the [toolList] is one of the [singleToolIds],
   * that tool is used on its own. */
  var singleToolUse by settingsProperty(true, RevertStrategy.NONE)

  /** Whether a confirm dialog is shown on close. */
  var showConfirmCloseDialog by settingsProperty(true, RevertStrategy.NONE)

  /** These tools in the [toolList] are compatible with the [singleToolUse] option. */
  val singleToolIds: Set<String> = setOf("imgly_tool_composition", "imgly_tool_trim",
      transformToolId, "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus",
      "imgly_tool_overlay", "imgly_tool_brush")


  /**
   * Returns the quick options list
   */
  val quickOptionsList: DataSourceArrayList<OptionItem> by settingsProperty(DataSourceArrayList<OptionItem>().also { qol ->
    ActionItem.factory.create(qol, listOf(
        listOf(ToggleOption(4, R.string.pesdk_common_remove_bg, ImageSource.create(R.drawable.imgly_icon_bgremoval)),
            ToggleOption(3, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.imgly_icon_mute_unmute))),
        listOf(ToggleOption(2, R.string.pesdk_editor_title_name, ImageSource.create(R.drawable.imgly_icon_play_pause_option))),
        listOf(ToggleOptionItem(0, R.drawable.imgly_icon_undo), ToggleOptionItem(1, R.drawable.imgly_icon_redo))))
  }, RevertStrategy.PRIMITIVE)

  /**
   * True only when all three checks hold: the flag is on, the list has exactly one tool, and that
   * tool's id is in singleToolIds. For example, a list holding just imgly_tool_filter gives true,
   * while one holding just imgly_tool_sticker_selection gives false because that id is not in the
   * set. single() cannot throw here, since the short-circuit && runs the size check first.
   */
  val isSingleToolMode: Boolean
    get() = singleToolUse && toolList.size == 1 && singleToolIds.contains(toolList.single().id)

  val isSingleToolAllowed: Boolean
    get() = false


  /**
   * The steps run in a fixed order: quick options, then the tool list, then the single-tool check,
   * because isSingleToolMode reads the final toolList. A second call leaves a non-empty list alone
   * and finds no type 2 or 3 items left to replace.
   */
  fun prepareToolList() {

    if (getProduct() != IMGLYProduct.VESDK) {
      // Replace the mute and play options outside of the video editor
      quickOptionsList.indices.forEach { index ->
        val item = quickOptionsList[index]
        // Any item whose type is 3 or 2 is overwritten in place with ActionItem(48). Assigning by
        // index keeps the list size, so the loop over indices stays valid and the other items keep
        // their positions.
        when (item.type) {
          3, 2 ->
            quickOptionsList[index] = ActionItem(48)
        }
      }
    }

    // Defaults are built only for an empty list, so a tool list set by the caller is kept as
    // given. Each tool is added only if its feature is enabled and its panel class loads. A
    // NoClassDefFoundError is swallowed, so a missing module just leaves that tool out. The order
    // of these blocks is the order of entries in toolList.
    if (toolList.size == 0) {
      // Trim is only offered when the composition tool could not be added
      var skipHorizontalFlip = false
      // Composition, trim and audio are offered only for VESDK; the blocks from transform onward
      // run for every product.
      if (getProduct() == IMGLYProduct.VESDK) {
        if (hasFeature(Feature.COMPOSITION)) {
          try {
            // Throws NoClassDefFoundError when the panel's module is missing
            loadedClass("ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel")
            toolList.add(ToolItem("imgly_tool_composition",
                R.string.vesdk_video_composition_title_name,
                ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_video_composition)))
            skipHorizontalFlip = true
          } catch (e: NoClassDefFoundError) {
            skipHorizontalFlip = false
          }
        }

        // For example, with COMPOSITION and TRIM both enabled and the composition panel present,
        // the list gets imgly_tool_composition and no trim entry. If that panel class is missing,
        // skipHorizontalFlip stays false and trim is tried instead.
        if (hasFeature(Feature.TRIM) && !skipHorizontalFlip) {
          try {
            loadedClass("ly.img.android.pesdk.ui.panels.VideoTrimToolPanel")
            toolList.add(ToolItem("imgly_tool_trim",
                R.string.vesdk_video_trim_title_name,
                ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_trim)))
          } catch (e: NoClassDefFoundError) {
          }
        }

        // Audio does not depend on skipHorizontalFlip. Its id is not in singleToolIds, so a list
        // holding only audio never enters single-tool mode.
        if (hasFeature(Feature.AUDIO)) {
          try {
            loadedClass("ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel")
            toolList.add(ToolItem("imgly_tool_audio_overlay_options",
                R.string.vesdk_audio_composition_title_name,
                ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_audio)))
          } catch (e: NoClassDefFoundError) {
          }
        }
      }

      if (hasFeature(Feature.TRANSFORM)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.TransformToolPanel")
          // transformToolId is the same constant listed in singleToolIds, so the two ids always
          // match.
          toolList.add(ToolItem(transformToolId,
              R.string.pesdk_transform_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_transform)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.FILTER)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.FilterToolPanel")
          toolList.add(ToolItem("imgly_tool_filter",
              R.string.pesdk_filter_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_filters)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.ADJUSTMENTS)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.AdjustmentToolPanel")
          toolList.add(ToolItem("imgly_tool_adjustment",
              R.string.pesdk_adjustments_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_adjust)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.FOCUS)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.FocusToolPanel")
          toolList.add(ToolItem("imgly_tool_focus",
              R.string.pesdk_focus_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_focus)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.STICKER)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.StickerToolPanel")
          toolList.add(ToolItem("imgly_tool_sticker_selection",
              R.string.pesdk_sticker_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_sticker)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.TEXT)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.TextToolPanel")
          toolList.add(ToolItem("imgly_tool_text",
              R.string.pesdk_text_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_text)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.TEXT_DESIGN)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.TextDesignToolPanel")
          toolList.add(ToolItem("imgly_tool_text_design",
              R.string.pesdk_textDesign_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_text_design)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.OVERLAY)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.OverlayToolPanel")
          toolList.add(ToolItem("imgly_tool_overlay",
              R.string.pesdk_overlay_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_overlay)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.FRAME)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.FrameOptionToolPanel")
          toolList.add(ToolItem("imgly_tool_frame",
              R.string.pesdk_frame_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_frame)))
        } catch (e: NoClassDefFoundError) {
        }
      }

      if (hasFeature(Feature.BRUSH)) {
        try {
          loadedClass("ly.img.android.pesdk.ui.panels.BrushToolPanel")
          toolList.add(ToolItem("imgly_tool_brush",
              R.string.pesdk_brush_title_name,
              ly.img.android.pesdk.backend.decoder.ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_tool_brush)))
        } catch (e: NoClassDefFoundError) {
        }
      }
    }

    val menuState = getState(UiStateMenu::class.java)

    // The state is written on every call: the single tool's id in single-tool mode, otherwise
    // null, which replaces any tool id set earlier.
    menuState.toolId = if (isSingleToolMode) toolList.single().id else null

    // This only logs at debug level through Sentry's logcat adapter. Apart from this check, the
    // method does nothing with initialToolValue.
    if (initialToolValue != null) {
      SentryLogcatAdapter.d("IMG.LY", "Initial tool is ignored while in single tool mode")
    }

  }

  companion object {

    /** The tool id for transform. */
    const val transformToolId = "imgly_tool_transform"

    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {

      override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

      // Returns an array of the requested size filled with nulls, as the Creator contract expects.
      override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
    }
  }
}
