/*
 * Contract for asking whether a named event is enabled, plus a callback type that receives a
 * possibly null listener and a non-null target.
 */
package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StateChecker {

  boolean isEnabled(@NotNull String event);

  interface StateCallback {
    void onResult(@Nullable StateEventListener eventListener, @NotNull Object target);
  }
}
