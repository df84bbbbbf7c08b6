/*
 * Registers two frame panels, an option panel under the base key and a replacement panel under a
 * suffixed key, each with a matching title entry, when the class is initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel;
import ly.img.android.pesdk.ui.panels.FrameToolPanel;

/**
 * Registers the panels and titles of the frame tool with the ui state.
 */
public final class FrameToolRegistration {
  /**
   * Because the static block assigns it, it is not a compile-time constant and reading it from
   * another class runs the registrations.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_frame", null, 2131952479,
        new ly.img.android.pesdk.ui.model.data.PanelData(FrameOptionToolPanel.class, "imgly_tool_frame"));
    // The suffix gives "imgly_tool_frame_replacement", matching this panel id; the base key went
    // to FrameOptionToolPanel and the suffixed one goes to FrameToolPanel.
    registerPanel("imgly_tool_frame", "_replacement", 2131952478,
        new ly.img.android.pesdk.ui.model.data.PanelData(FrameToolPanel.class, "imgly_tool_frame_replacement"));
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
