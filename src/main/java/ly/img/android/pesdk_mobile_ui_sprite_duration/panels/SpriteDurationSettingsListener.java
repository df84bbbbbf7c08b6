/*
 * Callback that casts the user object to SpriteDurationToolPanel and calls its
 * onSettingsChangedEvents, so a user of any other type makes the cast throw ClassCastException.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels;

import ly.img.android.pesdk.backend.model.StateChecker;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class SpriteDurationSettingsListener implements StateChecker.StateCallback {

  @Override
  public final void onResult(StateEventListener settingState, Object user) {
    ((SpriteDurationToolPanel) user).onSettingsChangedEvents();
  }
}
