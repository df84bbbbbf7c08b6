package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.MenuToolPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;

/**
 * The panels' value slider: dragging the thumb moves the value along the track and reports each value.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekSliderTest {

  @Test
  public void draggingTheThumbMovesTheValue() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    SeekSlider slider = new SeekSlider(new MenuToolPanelTest.EditorContext(stateHandler), null);
    slider.setMin(0);
    slider.setMax(100);
    slider.setValue(50);
    List<Float> reported = new ArrayList<>();
    slider.setOnSeekBarChangeListener(new SeekSlider.OnSeekChangeListener() {
      @Override
      public void onValueChanged(SeekSlider s, float value) {
        reported.add(value);
      }

      @Override
      public void onStartTrackingTouch(SeekSlider s) {
      }
    });
    // The slider sits in the editor's window (it reads the window's gesture insets when laid out).
    android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    activity.setContentView(slider, new android.view.ViewGroup.LayoutParams(1000, 100));
    ShadowLooper.idleMainLooper();
    float end = slider.getWidth() * 0.9f;

    long now = SystemClock.uptimeMillis();
    slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.valueToPosition(slider.getPercentageProgress()), 50, 0));
    slider.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, end, 50, 0));
    slider.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, end, 50, 0));

    assertTrue("value " + slider.getValue(), slider.getValue() > 75 && slider.getValue() <= 100);
    assertEquals(slider.getValue(), reported.get(reported.size() - 1), 0.001f);
  }

  @Test
  public void layoutOutsideAWindowKeepsTheSlider() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    SeekSlider slider = new SeekSlider(new MenuToolPanelTest.EditorContext(stateHandler), null);
    // Not in a window yet: there are no window insets to read.
    slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
    slider.layout(0, 0, 1000, slider.getMeasuredHeight());
    assertEquals(1000, slider.getWidth());
  }

  @Test
  public void attachHookRunsOnAttachNotOnDetach() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    List<StateHandler> attached = new ArrayList<>();
    SeekSlider slider = new SeekSlider(new MenuToolPanelTest.EditorContext(stateHandler), null) {
      @Override
      public void onStateHandlerAttached(StateHandler handler) {
        attached.add(handler);
      }
    };
    android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    activity.setContentView(slider, new android.view.ViewGroup.LayoutParams(1000, 100));
    ShadowLooper.idleMainLooper();
    assertEquals(1, attached.size());
    assertEquals(stateHandler, attached.get(0));

    ((android.view.ViewGroup) slider.getParent()).removeView(slider);
    ShadowLooper.idleMainLooper();
    assertEquals(1, attached.size());
  }
}
