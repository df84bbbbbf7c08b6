/*
 * Holds one mutable static int shared by every caller, starting at 0.
 */
package ly.img.android.pesdk.ui.widgets;

public final class DefaultValues {
    public static int defaultValue;
}
