/*
 * Registers five text panels, background color, foreground color, font, options and the main text
 * panel, each with a title entry keyed by its panel id, when the class is initialized.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel;
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextToolPanel;

/**
 * Registers the panels and titles of the text tool with the ui state.
 */
public final class TextToolRegistration {
  /**
   * Not a compile-time constant since the static block assigns it, so any read from another class
   * runs the five registrations.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_text_background_color", null, 2131952565,
        new ly.img.android.pesdk.ui.model.data.PanelData(ColorOptionTextBackgroundToolPanel.class, "imgly_tool_text_background_color"));
    // The foreground and background color panels pass the same title resource value; the other
    // three each pass their own.
    registerPanel("imgly_tool_text_foreground_color", null, 2131952565,
        new ly.img.android.pesdk.ui.model.data.PanelData(ColorOptionTextForegroundToolPanel.class, "imgly_tool_text_foreground_color"));
    registerPanel("imgly_tool_text_font", null, 2131952561,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextFontOptionToolPanel.class, "imgly_tool_text_font"));
    registerPanel("imgly_tool_text_options", null, 2131952564,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextOptionToolPanel.class, "imgly_tool_text_options"));
    registerPanel("imgly_tool_text", null, 2131952562,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextToolPanel.class, "imgly_tool_text"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    // All five calls pass a null suffix, so each key is exactly the base string, for example
    // "imgly_tool_text_font".
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
