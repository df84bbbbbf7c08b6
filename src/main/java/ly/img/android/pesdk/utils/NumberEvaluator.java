package ly.img.android.pesdk.utils;

import android.animation.TypeEvaluator;

/**
 * The global tool to interpolate between two numbers.
 */
public final class NumberEvaluator implements TypeEvaluator {
    /**
     * Interpolate between two {@link Number}s
     *
     * @param fraction   A value between 0..1
     * @param startValue The start number.
     * @param endValue   The end number
     * @return The interpolated number between start and end number.
     */
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Number max = (Number) endValue;
        Number min = (Number) startValue;
        // A missing end falls back to the start, and a missing start falls back to the end; if
        // both are missing the result is 0.
        if (min == null) {
            return max != null ? max.doubleValue() : 0;
        } else if (max == null) {
            return min.doubleValue();
        } else {
            // Linear interpolation, e.g. 10 to 20 with a fraction of 0.25 gives 12.5.
            return min.doubleValue() + (max.doubleValue() - min.doubleValue()) * fraction;
        }
    }
}
