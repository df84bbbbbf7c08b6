/*
 * Base RelativeLayout for editor UI that resolves a StateHandler in its constructor and keeps
 * registration in step with the window: attaching calls onStateHandlerAttached, then registers,
 * and detaching unregisters, then calls onStateHandlerDetached. A failed lookup outside preview
 * mode ends in a RuntimeException.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerAware;

public abstract class ImgLyUIRelativeContainer extends RelativeLayout implements StateHandlerAware {
  public StateHandler stateHandler = null;
  /**
   * Display density factor for converting dp sizes, e.g. 2.0 where one dp is two pixels.
   */
  public final float density;

  // region Constructor

  public ImgLyUIRelativeContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates a new container
   */
  public ImgLyUIRelativeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    stateHandler = getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

  // endregion

  public void onStateHandlerAttached(StateHandler stateHandler) { }

  public void onStateHandlerDetached(StateHandler stateHandler) { }

  @Override
  public StateHandler getStateHandler() {

    if (stateHandler == null) {
      try {
        if (isInEditMode()) {
          stateHandler = new StateHandler(getContext(), new ly.img.android.pesdk.PhotoEditorSettingsList());
        } else {
          stateHandler = StateHandler.findInViewContext(getContext());
        }
      } catch (StateHandler.StateHandlerNotFoundException ignore) {
        // Wraps the not-found error so that construction fails instead of leaving the field null.
        throw new RuntimeException(ignore);
      }
    }

    return stateHandler;
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    onStateHandlerAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
    // The detach hook runs after unregistering, mirroring attach, where the hook runs before
    // registering.
    onStateHandlerDetached(stateHandler);
  }


  @Override
  public void setStateHandler(@org.jetbrains.annotations.NotNull StateHandler stateHandler) {
    // Replaces the handler that later attach and detach calls use.
    this.stateHandler = stateHandler;
  }
}
