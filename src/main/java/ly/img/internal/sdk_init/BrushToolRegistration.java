/*
 * Registers two brush panels, the main panel and a color option panel, each with a title entry
 * whose key equals the panel id, when the class is initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionBrushToolPanel;

/**
 * Registers the panels and titles of the brush tool with the ui state.
 */
public final class BrushToolRegistration {
  /**
   * Always 0, but because it is assigned in the static block it is no compile-time constant, so
   * reading it from another class forces the registrations to run.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_brush", null, 2131952326,
        new ly.img.android.pesdk.ui.model.data.PanelData(BrushToolPanel.class, "imgly_tool_brush"));
    // The key becomes "imgly_tool_brush" + "_color" = "imgly_tool_brush_color", the same string as
    // this PanelData id.
    registerPanel("imgly_tool_brush", "_color", 2131952325,
        new ly.img.android.pesdk.ui.model.data.PanelData(ColorOptionBrushToolPanel.class, "imgly_tool_brush_color"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
