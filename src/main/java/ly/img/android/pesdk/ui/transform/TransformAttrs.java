/*
 * Exposes two attribute ids in one shared public array, in fixed order.
 */
package ly.img.android.pesdk.ui.transform;

/**
 * Style attribute ids.
 */
public final class TransformAttrs {
    public static final int[] ATTRS = new int[]{
            2130969508,
            2130970322
    };

}
