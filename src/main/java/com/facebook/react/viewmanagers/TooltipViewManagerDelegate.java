/*
 * Dispatches the tooltip and alphaHitTest props by name to the wrapped manager's boolean setters
 * and hands every other prop name to the base delegate's setProperty.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public final class TooltipViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> &
                                  TooltipViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public TooltipViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  
  public void setProperty(T view,  String propName,  @Nullable Object value) {
    switch (propName) {
      case "tooltip":
        // A null value maps to false, because unboxing null would throw a NullPointerException.
        // alphaHitTest below uses the same default.
        mViewManager.setTooltip(view, value == null ? false : (boolean) value);
        break;
      case "alphaHitTest":
        mViewManager.setAlphaHitTest(view, value == null ? false : (boolean) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
