/*
 * Runnable that rotates an ExpandToggleButton to match its checked state, 0 degrees when checked
 * and 180 when not, over 500 ms with a bouncing finish.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.BounceInterpolator;

public final class ExpandAnimationRunner implements Runnable {
  public final ExpandToggleButton toggleButton;

  public ExpandAnimationRunner(ExpandToggleButton toggleButton) {
    this.toggleButton = toggleButton;
  }

  @Override
  public final void run() {
    ExpandToggleButton buttonBar = toggleButton;
    boolean checked = buttonBar.isChecked();
    AnimatorSet set = new AnimatorSet();
    // Starts from the current angle, so a run during an earlier animation does not jump first.
    ObjectAnimator animation = ObjectAnimator.ofFloat(buttonBar, "rotation", buttonBar.getRotation(), checked ? 0f : 180f);
    set.play(animation);
    set.setDuration(500);
    set.setInterpolator(new BounceInterpolator());
    set.start();
  }
}
