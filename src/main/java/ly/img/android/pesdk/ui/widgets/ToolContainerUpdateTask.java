/*
 * Task that, when run, reads the current UiStateMenu from the state handler and has the tool
 * container attach the tool panels on its tool stack.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Attaches the tool panels of the {@link UiStateMenu} to the underlying {@link ToolContainer}.
 */
public final class ToolContainerUpdateTask extends ThreadUtils.b {
  public final ToolContainer container;
  public final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler;

  public ToolContainerUpdateTask(final ToolContainer container, final ly.img.android.pesdk.backend.model.state.manager.StateEventListener stateHandler) {
    this.stateHandler = stateHandler;
    this.container = container;
  }

  @Override
  public void run() {
    // attachMenuTools skips panels that are already attached, so running again attaches only
    // panels added since.
    final UiStateMenu uiStateMenu = stateHandler.getStateByClass(UiStateMenu.class);
    container.attachMenuTools(uiStateMenu);
  }
}
