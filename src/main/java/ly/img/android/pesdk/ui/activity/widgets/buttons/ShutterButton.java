/*
 * Button whose background frame animation replays on each click, after the click listener set from
 * outside, if any, has run.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.alrolio.android.R;

public class ShutterButton extends AppCompatButton implements View.OnClickListener {
  public OnClickListener clickListener;
  @NonNull
  public final AnimationDrawable animation;

  public ShutterButton(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    this.setBackgroundResource(R.drawable.imgly_button_shutter_pressed_animation);
    // This cast holds only while the background resource is an animation-list.
    animation = ((AnimationDrawable) this.getBackground());
  }

  @Override
  public final void onClick(View view) {
    if (clickListener != null) {
      clickListener.onClick(view);
    }
    post(new ShutterAnimationRunner(this));
  }

  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    // Registers the button itself with the base class and keeps the given listener, so clicks
    // reach onClick only after this has been called once.
    super.setOnClickListener(this);
    this.clickListener = onClickListener;
  }
}
