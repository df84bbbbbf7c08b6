/*
 * Base View for editor UI that resolves and caches a StateHandler at construction. It runs
 * onStateHandlerAttached and then registers on attach, and it unregisters on detach. A failed
 * lookup prints the trace and leaves the handler null.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerAware;

public abstract class ImgLyUIView extends View implements StateHandlerAware {
  public StateHandler stateHandler = null;
  /**
   * Display density factor, e.g. 2.0 where one dp is two pixels.
   */
  public final float density;

  // region Constructor

  public ImgLyUIView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates a new container
   */
  public ImgLyUIView(Context context, AttributeSet attrs, int defStyleAttr) {
    // The four-argument View constructor gets 0 as the default style resource, so only the style
    // attribute supplies defaults.
    super(context, attrs, defStyleAttr, 0);
    stateHandler = getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

  // endregion

  public void onStateHandlerAttached(StateHandler stateHandler) { }

  @Override
  public final StateHandler getStateHandler() {
    if (stateHandler == null) {
      try {
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext(), new ly.img.android.pesdk.PhotoEditorSettingsList());
        } else {
          stateHandler = StateHandler.findInViewContext(getContext());
        }
      } catch (StateHandler.StateHandlerNotFoundException ignore) {
        ignore.printStackTrace();
      }
    }
    return stateHandler;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    onStateHandlerAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
  }

  @Override
  public void setStateHandler(@org.jetbrains.annotations.NotNull StateHandler stateHandler) {
    this.stateHandler = stateHandler;
  }
}
