/*
 * Registers the transform tool panel and a title keyed by the same string with the ui linkers
 * during class initialization.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.TransformToolPanel;

/**
 * Registers the panels and titles of the transform tool with the ui state.
 */
public final class TransformToolRegistration {
  /**
   * Set in the static block rather than at declaration, so reading it from another class loads
   * this class and runs the registration.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_transform", null, 2131952570,
        new ly.img.android.pesdk.ui.model.data.PanelData(TransformToolPanel.class, "imgly_tool_transform"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    if (additionalTypeTitle != null) {
      // Skipped for a null suffix, since Java concatenation would otherwise append the text "null"
      // to the key.
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
