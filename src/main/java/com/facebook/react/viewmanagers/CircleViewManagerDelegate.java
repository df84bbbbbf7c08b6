/*
 * Routes each incoming prop by name to the matching setter on the wrapped view manager and
 * converts the untyped value to that setter's type first. Names that are not matched go to the
 * base delegate's setProperty.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public final class CircleViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> &
                                  CircleViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public CircleViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  
  public void setProperty(T view,  String propName,  @Nullable Object value) {
    switch (propName) {
      case "radius":
        // A null radius becomes NaN. Below, a null strokeWidth falls back to 1 and a null tappable
        // to false. Non-null numbers are cast from Double.
        mViewManager.setRadius(view, value == null ? Double.NaN : ((Double) value).doubleValue());
        break;
      case "fillColor":
        // ColorPropConverter turns the raw value into a color, using the view's context;
        // strokeColor below uses the same conversion.
        mViewManager.setFillColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "strokeColor":
        mViewManager.setStrokeColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "strokeWidth":
        mViewManager.setStrokeWidth(view, value == null ? 1f : ((Double) value).floatValue());
        break;
      case "tappable":
        mViewManager.setTappable(view, value == null ? false : (boolean) value);
        break;
      case "center":
        // center is passed through as a ReadableMap with no default, so a null value reaches the
        // setter as null.
        mViewManager.setCenter(view, (ReadableMap) value);
        break;
      default:
        // Any prop name not listed above is handled by the base class's setProperty.
        super.setProperty(view, propName, value);
    }
  }
}
