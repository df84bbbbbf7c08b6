package ly.img.android.pesdk.ui.activity;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by anything that can hand out its StateHandler. The result is annotated as never
 * null.
 */
public interface StateHandlerProvider {
  /**
   * Return the applied StateHandler of this object.
   *
   * @return the applied StateHandler
   */
  @NotNull
  StateHandler getStateHandler();
}
