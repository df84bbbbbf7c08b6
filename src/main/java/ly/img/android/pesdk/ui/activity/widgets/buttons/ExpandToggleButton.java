/*
 * Text-less toggle button that takes its own click and check events and forwards each to one
 * listener set from outside. On every check change it posts an ExpandAnimationRunner that turns
 * the button to 0 degrees when checked and to 180 when unchecked.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatToggleButton;

public class ExpandToggleButton extends AppCompatToggleButton implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  public static final int DEFAULT_STYLE = 0;

  public OnCheckedChangeListener checkedChangeListener;
  public OnClickListener clickListener;

  public ExpandToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs, ExpandToggleButton.DEFAULT_STYLE);
    setBackgroundResource(2131231564);

    // Receive the events here and forward them to the listeners set from outside
    super.setOnClickListener(this);
    super.setOnCheckedChangeListener(this);

    // Reset text for AppCompatToggleButton
    this.setTextOn("");
    this.setTextOff("");

    // Sets the starting angle for the unchecked state, because the animation runs only on a
    // change.
    if (!isChecked()) {
      setRotation(180f);
    }
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (this.checkedChangeListener != null) {
      checkedChangeListener.onCheckedChanged(buttonView, isChecked);
    }
    // Posted so that the rotation starts after the check change has been handled.
    post(new ExpandAnimationRunner(this));

  }

  @Override
  public final void onClick(View v) {
    if (this.clickListener != null) {
      clickListener.onClick(v);
    }
  }

  @Override
  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    // Stores the listener rather than replacing the internal one, which stays this button.
    this.checkedChangeListener = listener;
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    this.clickListener = listener;
  }
}
