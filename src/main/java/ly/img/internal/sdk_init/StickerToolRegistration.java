/*
 * Registers four sticker panels, selection, options, ink color and tint color, each with a title
 * entry keyed by its panel id, when the class is initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerToolPanel;

/**
 * Registers the panels and titles of the sticker tool with the ui state.
 */
public final class StickerToolRegistration {
  /**
   * Assigned in the static block, so it is not a compile-time constant and reading it from another
   * class makes all four registrations run.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_sticker_selection", null, 2131952515,
        new ly.img.android.pesdk.ui.model.data.PanelData(StickerToolPanel.class, "imgly_tool_sticker_selection"));
    registerPanel("imgly_tool_sticker_options", null, 2131952516,
        new ly.img.android.pesdk.ui.model.data.PanelData(StickerOptionToolPanel.class, "imgly_tool_sticker_options"));
    registerPanel("imgly_tool_sticker_ink_color", null, 2131952514,
        new ly.img.android.pesdk.ui.model.data.PanelData(ColorOptionStickerInkToolPanel.class, "imgly_tool_sticker_ink_color"));
    // The ink and tint color panels pass the same title resource value, so the two distinct keys
    // get the same title resource.
    registerPanel("imgly_tool_sticker_tint_color", null, 2131952514,
        new ly.img.android.pesdk.ui.model.data.PanelData(ColorOptionStickerTintToolPanel.class, "imgly_tool_sticker_tint_color"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    // Every call here passes a null suffix, so each key is the base string unchanged.
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
