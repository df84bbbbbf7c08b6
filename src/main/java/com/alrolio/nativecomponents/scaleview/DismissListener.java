/*
 * Receives a dismissal-complete signal and the float vertical translation during dismissal.
 */
package com.alrolio.nativecomponents.scaleview;

public interface DismissListener {
    void onDismissed();

    void onDismissVerticalScroll(float translation);
}
