/*
 * Registers the sprite duration panel, imported from its own panels package rather than ui.panels,
 * with a title under the same key during class initialization.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

/**
 * Registers the panels and titles of the sprite duration tool with the ui state.
 */
public final class SpriteDurationToolRegistration {
  /**
   * Always 0; since the static block assigns it, it is no compile-time constant and any read from
   * another class runs the registration.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_sprite_duration", null, 2131952650,
        new ly.img.android.pesdk.ui.model.data.PanelData(SpriteDurationToolPanel.class, "imgly_tool_sprite_duration"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    // This class passes a null suffix, so the key stays "imgly_tool_sprite_duration".
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
