/*
 * Thread task that holds a sticker panel and an image sticker asset, and applies that asset to the
 * panel when run.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.utils.ThreadUtils;

public final class StickerAssetTask
  extends ThreadUtils.ThreadTask
{
  public final ImageStickerAsset asset;
  public final StickerToolPanel panel;
  
  public StickerAssetTask(StickerToolPanel paramStickerToolPanel, ImageStickerAsset paramImageStickerAsset)
  {
    panel = paramStickerToolPanel;
    asset = paramImageStickerAsset;
  }
  
  @Override
  public final void run()
  {
    // Both values are fixed at construction, so the asset applied is the one captured when the
    // task was built.
    panel.applySticker(asset);
  }
}
