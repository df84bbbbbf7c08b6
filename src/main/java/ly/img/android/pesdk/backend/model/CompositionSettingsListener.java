/*
 * Callback that receives the VideoCompositionSettings part that changed.
 */
package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;

import org.jetbrains.annotations.NotNull;

public interface CompositionSettingsListener {
  void onSettingsChanged(@NotNull VideoCompositionSettings.CompositionPartImpl changedPart);
}
