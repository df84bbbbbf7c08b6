// Stand-in for React Native's BaseViewManager.
package com.facebook.react.uimanager;

import android.view.View;

/**
 * Empty here; React Native's version carries the shared style props such as opacity and transform.
 */
public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {
}
