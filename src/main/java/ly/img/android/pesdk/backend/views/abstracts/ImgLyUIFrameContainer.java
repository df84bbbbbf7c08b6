/*
 * Base FrameLayout for editor UI that resolves a StateHandler as it is built and ties registration
 * to the window: attaching runs the onStateHandlerAttached hook, then registers the view, and
 * detaching unregisters it. Both lifecycle methods are final, so subclasses react only through the
 * hook.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerAware;

public abstract class ImgLyUIFrameContainer extends FrameLayout implements StateHandlerAware {
  /**
   * Runs right after FrameLayout's constructor and before the constructor body; the field is still
   * null here, so getStateHandler does the lookup.
   */
  public StateHandler stateHandler = getStateHandler();

  // region Constructor

  public ImgLyUIFrameContainer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Creates a new container
   */
  public ImgLyUIFrameContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, 0);
    float density = getResources().getDisplayMetrics().density;
    final EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
  }

  // endregion

  public void onStateHandlerAttached(StateHandler stateHandler) { }

  @Override
  public StateHandler getStateHandler() {
    // Resolved once and cached. A layout preview builds a handler with default photo editor
    // settings, and a failed lookup prints the trace and returns null.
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
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    onStateHandlerAttached(stateHandler);
    stateHandler.register(this);
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stateHandler.unregister(this);
  }

}
