/*
 * Registers the adjustment tool panel and a title keyed by the same string with the ui linkers,
 * once, during class initialization.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

/**
 * Registers the panels and titles of the adjustment tool with the ui state.
 */
public final class AdjustmentToolRegistration {
  /**
   * Set in the static block rather than at declaration, so it is not a compile-time constant and
   * reading it from another class runs the registration below.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_adjustment", null, 2131952318,
        new ly.img.android.pesdk.ui.model.data.PanelData(AdjustmentToolPanel.class, "imgly_tool_adjustment"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    // A null suffix leaves the key as given; without this check Java would append the text "null".
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
