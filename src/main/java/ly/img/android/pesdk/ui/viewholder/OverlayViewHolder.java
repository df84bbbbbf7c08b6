/*
 * A list row for overlay entries that writes the overlay intensity, as a percent, into its label
 * whenever onValueChanged receives OverlaySettings. It only writes while its content holder is
 * selected and the holder is attached. It registers itself with the state handler in the
 * constructor.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;

/**
 * Shows an overlay of the overlay tool: its preview image and name.
 */
@Keep
public class OverlayViewHolder extends DefaultViewHolder {

  /** If true, the "no overlay" entry shows a preview image like the others (thumbnail layout). */
  public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false;

  @Keep
  public OverlayViewHolder(@NonNull View itemView) {
    super(itemView);
    // Gets the overlay intensity through OverlayCalls (OverlayViewHolderEventAccessors).
    stateHandler.register(this);
  }

  /**
   * The overlay's intensity changed ("OverlaySettings.INTENSITY", OverlayCalls): the selected overlay's label shows it in
   * percent (the next bind shows the name again).
   */
  public void onValueChanged(OverlaySettings overlaySettings) {
    // Looked up on every call rather than kept in a field; a layout without R.id.label skips the
    // update.
    TextView label = itemView.findViewById(R.id.label);
    if (label != null && contentHolder.isSelected() && isAttached()) {
      // 0.4 gives Math.round(40.0) = 40, shown as "40 %" with a space.
      label.setText(Math.round(overlaySettings.getOverlayIntensity() * 100) + " %");
    }
  }
}
