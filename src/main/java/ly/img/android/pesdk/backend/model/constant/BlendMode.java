/*
 * Lists the blend modes, and each one carries the id of its asset.
 */
package ly.img.android.pesdk.backend.model.constant;

/**
 * How an overlay is blended onto the image.
 */
public enum BlendMode {
  NORMAL("imgly_blend_mode_normal"),
  SCREEN("imgly_blend_mode_screen"),
  DARKEN("imgly_blend_mode_darken"),
  LIGHTEN("imgly_blend_mode_lighten"),
  OVERLAY("imgly_blend_mode_overlay"),
  MULTIPLY("imgly_blend_mode_multiply"),
  COLOR_BURN("imgly_blend_mode_color_burn"),
  HARD_LIGHT("imgly_blend_mode_hard_light"),
  SOFT_LIGHT("imgly_blend_mode_soft_light");

  /** The id of the blend-mode asset of this mode. */
  public final String id;

  /**
   * Each id is fixed when its constant is created.
   */
  BlendMode(String id) {
    this.id = id;
  }
}
