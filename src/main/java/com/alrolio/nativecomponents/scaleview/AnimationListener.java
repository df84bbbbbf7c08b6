/*
 * Callbacks fired when a scale-view animation starts and when it ends.
 */
package com.alrolio.nativecomponents.scaleview;

public interface AnimationListener {
    void onAnimationStart();

    void onAnimationEnd();
}
