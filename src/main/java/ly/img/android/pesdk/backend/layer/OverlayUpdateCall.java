/*
 * Reacts to overlay events by casting the target to OverlayGlLayer and calling renderOverlay,
 * first clearing bitmapLoaded for events that need the bitmap loaded again.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.manager.StateEventListener;

public final class OverlayUpdateCall implements CallProvider.StateCall {
  @Override
  public final void invoke(StateEventListener eventListener, Object target, boolean initState) {
    OverlayGlLayer overlayLayer = (OverlayGlLayer) target;

    // Intensity or blend mode changes only re-render with the bitmap already held.
    if (eventListener.isEnabled("OverlaySettings.INTENSITY") || eventListener.isEnabled("OverlaySettings.BLEND_MODE")) {
      overlayLayer.renderOverlay();
    }

    // If both groups are enabled in one call, renderOverlay runs twice.
    if (eventListener.isEnabled("OverlaySettings.STATE_REVERTED")
        || eventListener.isEnabled("OverlaySettings.BACKDROP")
        || eventListener.isEnabled("EditorSaveState.EXPORT_DONE")) {
      overlayLayer.bitmapLoaded = false;
      overlayLayer.renderOverlay();
    }
  }
}
