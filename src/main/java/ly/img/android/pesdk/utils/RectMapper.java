package ly.img.android.pesdk.utils;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * This class is used to map relative points into a rect
 */
public final class RectMapper {
  public final double width;
  public final double height;
  public final double minSide;
  public final double left;
  public final double top;

  public RectMapper(Rect rect) {
    width = rect.width();
    height = rect.height();
    // The smaller side of the rect is stored here, although mapPoint does not use it.
    minSide = Math.min(width, height);
    left = rect.left;
    top = rect.top;
  }

  /**
   * Calculates the absolute coordinates for a normalized input point.
   *
   * @param value The float array of points to map
   */
  public final void mapPoint(float[] value) {
    // Only indices 0 and 1 are mapped, so the array needs at least two elements. For example, 0.5
    // in a rect with width 200 and left 10 maps to 110.
    value[0] = (float) (value[0] * width + left);
    value[1] = (float) (value[1] * height + top);
  }

  @Override
  public final boolean equals(@Nullable Object obj) {
    // hashCode is not overridden to match this equals.
    if (obj instanceof RectMapper) {
      RectMapper m = (RectMapper) obj;
      return width == m.width && height == m.height && minSide == m.minSide && left == m.left && top == m.top;
    }
    return false;
  }
}
