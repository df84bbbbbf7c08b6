package ly.img.android.pesdk.utils;

/**
 * Small numeric helpers of the editor.
 */
public final class MathUtils {
  private MathUtils() {
  }

  public static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }

  public static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  public static int clamp(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }

  public static long clamp(long value, long min, long max) {
    return Math.max(min, Math.min(max, value));
  }

  /**
   * Maps [value] from the range [fromMin, fromMax] linearly onto [toMin, toMax].
   */
  public static float mapRange(float value, float fromMin, float fromMax, float toMin, float toMax) {
    if (fromMax == fromMin) {
      return toMin;
    }
    return toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
  }
}
