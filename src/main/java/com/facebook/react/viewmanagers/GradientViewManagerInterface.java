/*
 * Declares the setters that a manager of views of type T implements for gradient props. Colors,
 * locations and border radii arrive as ReadableArray values, and start, end and angle-center
 * points arrive as ReadableMap values.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface GradientViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  /**
   * angle and useAngle take primitives, so unlike the nullable map and array setters they never
   * receive null.
   */
  void setAngle( T view,  float value);

  void setAngleCenter( T view,  @Nullable ReadableMap value);

  void setBorderRadii( T view,  @Nullable ReadableArray value);

  void setColors( T view,  @Nullable ReadableArray value);

  void setEndPoint( T view,  @Nullable ReadableMap value);

  void setLocations( T view,  @Nullable ReadableArray value);

  void setStartPoint( T view,  @Nullable ReadableMap value);

  void setUseAngle( T view,  boolean value);
}
