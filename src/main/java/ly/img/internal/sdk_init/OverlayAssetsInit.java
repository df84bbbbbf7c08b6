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
   * Registers the built-in overlays with the asset config of the given state manager. The
   * predefined entry is added first so it comes before the image overlays in the order they are
   * registered.
   */
  public static void registerOverlayAssets(ly.img.android.pesdk.backend.model.state.manager.g stateManager) {
    ly.img.android.pesdk.linker.a overlayLinker = stateManager.U0(AssetConfig.class).D(ly.img.android.pesdk.backend.model.config.h.class);
    overlayLinker.d(ly.img.android.pesdk.backend.model.config.h.d);
    // Each overlay pairs a drawable with the blend mode used to combine it with the image. The
    // string id must stay unique within the category.
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_golden", R.drawable.imgly_overlay_golden, BlendMode.LIGHTEN));
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_lightleak1", R.drawable.imgly_overlay_lightleak1, BlendMode.SCREEN));
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_rain", R.drawable.imgly_overlay_rain, BlendMode.OVERLAY));
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_mosaic", R.drawable.imgly_overlay_mosaic, BlendMode.MULTIPLY));
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_paper", R.drawable.imgly_overlay_paper, BlendMode.MULTIPLY));
    overlayLinker.d(new ly.img.android.pesdk.backend.model.config.h("imgly_overlay_vintage", R.drawable.imgly_overlay_vintage, BlendMode.OVERLAY));

  }
}
