/*
 * Fills the overlay asset linker of a state manager's asset configuration with a none entry and
 * six built-in overlays, each pairing a string id with a drawable and a blend mode.
 */
package ly.img.internal.sdk_init;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * A collection of build in assets for the Overlay asset category.
 */
public final class OverlayAssetsInit {

  public OverlayAssetsInit() {
  }

  /**
   * A null state manager fails with a NullPointerException on the first statement.
   */
  public static void registerOverlayAssets(ly.img.android.pesdk.backend.model.state.manager.StateManager stateManager) {
    ly.img.android.pesdk.linker.AssetLinker overlayLinker = stateManager.getSettingsModel(AssetConfig.class).getAssetLinker(ly.img.android.pesdk.backend.model.config.OverlayAsset.class);
    // The shared NONE constant goes in before any drawable overlay, so it is the first entry this
    // method adds.
    overlayLinker.add(ly.img.android.pesdk.backend.model.config.OverlayAsset.NONE);
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_golden", R.drawable.imgly_overlay_golden, BlendMode.LIGHTEN));
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_lightleak1", R.drawable.imgly_overlay_lightleak1, BlendMode.SCREEN));
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_rain", R.drawable.imgly_overlay_rain, BlendMode.OVERLAY));
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_mosaic", R.drawable.imgly_overlay_mosaic, BlendMode.MULTIPLY));
    // Mosaic and paper both use MULTIPLY; rain and vintage both use OVERLAY.
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_paper", R.drawable.imgly_overlay_paper, BlendMode.MULTIPLY));
    overlayLinker.add(new ly.img.android.pesdk.backend.model.config.OverlayAsset("imgly_overlay_vintage", R.drawable.imgly_overlay_vintage, BlendMode.OVERLAY));

  }
}
