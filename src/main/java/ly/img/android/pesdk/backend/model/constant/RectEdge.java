/*
 * Names the four corners and four sides of a rectangle and finds the point each one has on a
 * RectF.
 */
package ly.img.android.pesdk.backend.model.constant;

import android.graphics.RectF;

/**
 * A corner or side of a rectangle.
 */
public enum RectEdge {
  TOP_LEFT,
  TOP,
  TOP_RIGHT,
  RIGHT,
  BOTTOM_RIGHT,
  BOTTOM,
  BOTTOM_LEFT,
  LEFT;

  /**
   * The corner or side across the rectangle.
   */
  public RectEdge opposite() {
    RectEdge[] edges = values();
    // The eight constants run clockwise, so adding 4 reaches the opposite one. TOP_LEFT, at
    // ordinal 0, gives 4, which is BOTTOM_RIGHT. LEFT, at 7, gives 11 % 8 = 3, which is RIGHT.
    return edges[(ordinal() + 4) % edges.length];
  }

  /**
   * The x coordinate of this corner or side of [rect]; a side's middle for top and bottom.
   */
  public float getPosX(RectF rect) {
    switch (this) {
      case TOP_LEFT:
      case LEFT:
      case BOTTOM_LEFT:
        return rect.left;
      case TOP_RIGHT:
      case RIGHT:
      case BOTTOM_RIGHT:
        return rect.right;
      default:
        // TOP and BOTTOM reach this line and get the middle x.
        return rect.centerX();
    }
  }

  /**
   * The y coordinate of this corner or side of [rect]; a side's middle for left and right.
   */
  public float getPosY(RectF rect) {
    switch (this) {
      case TOP_LEFT:
      case TOP:
      case TOP_RIGHT:
        return rect.top;
      case BOTTOM_LEFT:
      case BOTTOM:
      case BOTTOM_RIGHT:
        return rect.bottom;
      default:
        // LEFT and RIGHT reach this line and get the middle y.
        return rect.centerY();
    }
  }
}
