/*
 * Constant arrays of attribute resource ids: one single-id array each for primary, secondary and
 * tertiary, and a five-id group array.
 */
package ly.img.android.pesdk.ui;

public final class StyleableAttributes {
  public static final int[] primaryAttrIds = new int[]{2130970289};
  public static final int[] secondaryAttrIds = new int[]{2130968895};
  public static final int[] tertiaryAttrIds = new int[]{2130970348};
  public static final int[] groupAttrIds = new int[]{
      2130969931,
      2130969999,
      2130970140,
      2130970223,
      2130970456};
}
