package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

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
  }
}
