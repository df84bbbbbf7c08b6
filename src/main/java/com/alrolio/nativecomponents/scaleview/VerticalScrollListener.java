/*
 * Receives the float translation of a vertical scroll on the scale view.
 */
package com.alrolio.nativecomponents.scaleview;

public interface VerticalScrollListener {
    void onVerticalScroll(float translation);
}
