/*
 * Declares the setters that a manager of views of type T implements for the color, disabled and
 * size props; only color accepts null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface BasicViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setColor( T view,  @Nullable String value);

  void setDisabled( T view,  boolean value);

  void setSize( T view,  int value);
}
