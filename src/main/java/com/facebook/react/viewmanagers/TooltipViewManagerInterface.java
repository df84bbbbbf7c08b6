/*
 * Declares the two boolean setters that TooltipViewManagerDelegate calls on its manager.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

public interface TooltipViewManagerInterface<T extends View> {
  void setTooltip( T view,  boolean value);

  void setAlphaHitTest( T view,  boolean value);
}
