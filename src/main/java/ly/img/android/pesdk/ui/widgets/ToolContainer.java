package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIRelativeContainer;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * Container for the tool panels of the {@link UiStateMenu}; touch events are passed to its last child.
 */

public class ToolContainer extends ImgLyUIRelativeContainer {

  public ToolContainer(final Context context, final AttributeSet attrs) {
    super(context, attrs, -1);
  }

  public final void attachMenuTools(final UiStateMenu uiStateMenu) {
    // Add all tools to container
    for (final UiStateMenu.ToolStackEntry toolEntry : uiStateMenu.toolStack) {
      // Tools that are already attached are skipped, so repeated calls do not add duplicates.
      if (!toolEntry.toolPanel.isAttached()) {
        toolEntry.toolPanel.attach(this);
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public final boolean onTouchEvent(final MotionEvent event) {
    // Touches go only to the top-most child, which is the last one added. An empty container
    // consumes nothing.
    final View lastChild = getChildAt(getChildCount() - 1);
    if (lastChild != null) {
      return lastChild.onTouchEvent(event);
    }
    return false;
  }
}
