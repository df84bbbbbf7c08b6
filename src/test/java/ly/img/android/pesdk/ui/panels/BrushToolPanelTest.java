package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.concurrent.TimeUnit;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigBrush;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.e;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The brush tool as the menu opens it (registered by BrushToolRegistration): its size slider and its colour panel change
 * the brush of the next strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushToolPanelTest {

  private static void click(FrameLayout container, int listId, int position) {
    ((HorizontalListView) container.findViewById(listId)).getChildAt(position).findViewById(R.id.contentHolder).performClick();
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  @Test
  public void sizeSliderAndColourPanelChangeTheBrush() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), ToolPanelsTest.settingsList(IMGLYProduct.PESDK));
    FrameLayout container = ToolPanelsTest.openTool(stateHandler, BrushToolPanel.class, "imgly_tool_brush");
    BrushSettings brush = stateHandler.getStateModel(BrushSettings.class);
    assertTrue(brush.isInEditMode());

    // Options: colour, size, hardness. The size slider runs from 0 to 1/8 of the image's shorter side.
    click(container, R.id.optionList, 1);
    SeekSlider slider = container.findViewById(R.id.seekBar);
    float y = slider.getHeight() / 2f;
    float from = slider.valueToPosition(slider.getPercentageProgress());
    float to = slider.getWidth() * 0.95f;
    slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
    slider.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, to, y, 0));
    slider.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, y, 0));
    assertTrue("size " + brush.getBrushSize(), brush.getBrushSize() > 0.1f && brush.getBrushSize() <= 0.125f);

    // The colour option opens the brush colour panel: pipette, white, gray, black ...
    click(container, R.id.optionList, 0);
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    assertTrue(menu.getActivePanel() instanceof ColorOptionBrushToolPanel);
    container.removeAllViews();
    ToolPanelsTest.showActivePanel(menu, container);
    click(container, R.id.optionList, 3);
    assertEquals(Color.BLACK, brush.getBrushColor());
    // The brush panel below hears of the colour (BrushPanelCalls) and shows it on its colour option.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(Color.BLACK, ((e) stateHandler.getStateModel(UiConfigBrush.class).getOptionList().get(0)).color);
  }
}
