/*
 * Registers six text design panels, two legacy and four current, each paired with a title entry
 * keyed by its panel id, during class initialization. The layout legacy, layout, options and color
 * panels pass one shared title resource value, and the two top-level tool panels pass another.
 */
package ly.img.internal.sdk_init;

import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.LegacyTextDesignToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignLayoutToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignOptionToolPanel;
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel;

/**
 * Registers the panels and titles of the text design tool with the ui state.
 */
public final class TextDesignToolRegistration {
  /**
   * Because the static block assigns it, it is not a compile-time constant; reading it from
   * another class runs all six registrations.
   */
  public static final int initialValue;

  static {
    initialValue = 0;
    registerPanel("imgly_tool_text_design_layout_legacy", null, 2131952546,
        new ly.img.android.pesdk.ui.model.data.PanelData(LegacyTextDesignOptionToolPanel.class, "imgly_tool_text_design_layout_legacy"));
    // The only call with a suffix: "imgly_tool_text_design" + "_legacy" yields
    // "imgly_tool_text_design_legacy", this panel's id; the unsuffixed key is registered by the
    // last call.
    registerPanel("imgly_tool_text_design", "_legacy", 2131952544,
        new ly.img.android.pesdk.ui.model.data.PanelData(LegacyTextDesignToolPanel.class, "imgly_tool_text_design_legacy"));
    registerPanel("imgly_tool_text_design_layout", null, 2131952546,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextDesignLayoutToolPanel.class, "imgly_tool_text_design_layout"));
    registerPanel("imgly_tool_text_design_options", null, 2131952546,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextDesignOptionToolPanel.class, "imgly_tool_text_design_options"));
    registerPanel("imgly_tool_text_design_color", null, 2131952546,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextDesignColorToolPanel.class, "imgly_tool_text_design_color"));
    registerPanel("imgly_tool_text_design", null, 2131952544,
        new ly.img.android.pesdk.ui.model.data.PanelData(TextDesignToolPanel.class, "imgly_tool_text_design"));
  }

  @SuppressWarnings("unused")
  private static int registerPanel(String baseTypeTitle, String additionalTypeTitle, int titleRes,
      ly.img.android.pesdk.ui.model.data.PanelData panelData) {
    String typeTitle = baseTypeTitle;
    // A null suffix leaves the base string as the key, as for five of the six calls above.
    if (additionalTypeTitle != null) {
      typeTitle += additionalTypeTitle;
    }

    ly.img.android.pesdk.linker.AssetLinker<ly.img.android.pesdk.ui.model.data.TitleData> titleLinker = UiState.titleLinker;
    UiState.UiLinkers.linkPanel(panelData);
    UiState.UiLinkers.linkTitle(new ly.img.android.pesdk.ui.model.data.TitleData(typeTitle, titleRes));
    return 0;
  }

}
