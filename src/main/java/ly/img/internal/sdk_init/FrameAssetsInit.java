/*
 * Adds four built-in frame assets to the frame asset linker held by a state manager's asset
 * configuration. Each frame pairs a string id with a FrameLayout2 made of a layout mode and four
 * edge groups built from drawable image sources, plus a trailing float. Nothing runs on class
 * load; a caller has to pass a state manager to registerFrameAssets.
 */
package ly.img.internal.sdk_init;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * A collection of build in assets for the Frame asset category.
 */
public final class FrameAssetsInit {

  /**
   * Expects a non-null state manager; a null one fails with a NullPointerException on the first
   * statement.
   */
  public static void registerFrameAssets(ly.img.android.pesdk.backend.model.state.manager.StateManager stateManager) {
    // Looks up the linker for FrameAsset entries in the AssetConfig settings model; all four add
    // calls below go to this one linker.
    ly.img.android.pesdk.linker.AssetLinker frameLinker = stateManager.getSettingsModel(AssetConfig.class).getAssetLinker(ly.img.android.pesdk.backend.model.config.FrameAsset.class);
    // FrameLayout2 takes the edge groups in the order top, left, right, bottom; top and bottom are
    // one image with a tile mode, while each side passes its top corner, side image, a tile mode
    // and bottom corner, going by the drawable names. This frame differs from the rest:
    // HorizontalInside mode, Repeat for top and bottom, and 0.075 as the last argument.
    frameLinker.add(new ly.img.android.pesdk.backend.model.config.FrameAsset("imgly_frame_dia", new ly.img.android.pesdk.backend.frame.FrameLayout2(FrameLayoutMode.HorizontalInside, new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_dia_top), FrameTileMode.Repeat), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_dia_top_left), ImageSource.create(R.drawable.imgly_frame_dia_left), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_dia_bottom_left)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_dia_top_right), ImageSource.create(R.drawable.imgly_frame_dia_right), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_dia_bottom_right)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_dia_bottom), FrameTileMode.Repeat)), 0.075f));
    // From here on each frame uses VerticalInside, Stretch for all four edge groups and 0.1 as the
    // last argument; only the id and drawables change.
    frameLinker.add(new ly.img.android.pesdk.backend.model.config.FrameAsset("imgly_frame_art_decor", new ly.img.android.pesdk.backend.frame.FrameLayout2(FrameLayoutMode.VerticalInside, new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_art_decor_top), FrameTileMode.Stretch), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_art_decor_top_left), ImageSource.create(R.drawable.imgly_frame_art_decor_left), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_left)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_art_decor_top_right), ImageSource.create(R.drawable.imgly_frame_art_decor_right), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_art_decor_bottom_right)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_art_decor_bottom), FrameTileMode.Stretch)), 0.1f));
    // Same structure as the art decor frame, built from the black passepartout drawables.
    frameLinker.add(new ly.img.android.pesdk.backend.model.config.FrameAsset("imgly_frame_black_passepartout", new ly.img.android.pesdk.backend.frame.FrameLayout2(FrameLayoutMode.VerticalInside, new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top), FrameTileMode.Stretch), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_left), ImageSource.create(R.drawable.imgly_frame_black_passepartout_left), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_left)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_black_passepartout_top_right), ImageSource.create(R.drawable.imgly_frame_black_passepartout_right), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom_right)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_black_passepartout_bottom), FrameTileMode.Stretch)), 0.1f));
    // Same structure again, built from the wood passepartout drawables.
    frameLinker.add(new ly.img.android.pesdk.backend.model.config.FrameAsset("imgly_frame_wood_passepartout", new ly.img.android.pesdk.backend.frame.FrameLayout2(FrameLayoutMode.VerticalInside, new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top), FrameTileMode.Stretch), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_left), ImageSource.create(R.drawable.imgly_frame_wood_passepartout_left), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_left)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_top_right), ImageSource.create(R.drawable.imgly_frame_wood_passepartout_right), FrameTileMode.Stretch, ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom_right)), new ly.img.android.pesdk.backend.frame.FrameEdges(ImageSource.create(R.drawable.imgly_frame_wood_passepartout_bottom), FrameTileMode.Stretch)), 0.1f));

  }
}
