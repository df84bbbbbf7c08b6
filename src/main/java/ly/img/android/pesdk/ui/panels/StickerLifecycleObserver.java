/*
 * Lifecycle observer that clears the sticker panel's isApplyingSticker flag when the owning
 * lifecycle reaches onCreate.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StickerLifecycleObserver
  implements DefaultLifecycleObserver
{
  public final StickerToolPanel panel;
  
  public StickerLifecycleObserver(StickerToolPanel paramStickerToolPanel)
  {
    panel = paramStickerToolPanel;
  }
  
  @Override
  public final void onCreate(@NonNull LifecycleOwner paramLifecycleOwner)
  {
    // Example: a flag left true from an earlier run is set back to false here when the lifecycle
    // is created again.
    panel.isApplyingSticker = false;
  }
}
