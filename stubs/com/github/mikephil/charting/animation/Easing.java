// Stand-in for MPAndroidChart 3.1 (not served): easing functions for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {
    public interface EasingFunction {
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseOutSine = input -> (float) Math.sin(input * (Math.PI / 2f));
}
