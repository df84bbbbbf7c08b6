/*
 * Holds shared helpers and tests that open tool panels as the menu does and then drive their
 * views. settingsList builds the product's settings, and openTool pushes a tool id onto
 * UiStateMenu and attaches the active panel in a fixed 1080 x 400 container. showActivePanel
 * re-attaches after the menu switches panels, and drag sends a three-event touch gesture to a trim
 * slider. The other panel tests in this package reuse these static helpers. Each test here taps
 * list items or drags sliders, then reads the matching state model.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import ly.img.android.IMGLYProduct;
import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.TrimSettings;
import ly.img.android.pesdk.backend.model.state.VideoState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.SeekSlider;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tool panels opened from the menu as the editor does: their lists and sliders change the tool's settings (adjustments), the
 * video trim range, the selected sprite's time.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolPanelsTest {

  /**
   * Nanoseconds per second; video durations and trim times here are in nanoseconds, so 10 * SECOND
   * is a 10 s video.
   */
  private static final long SECOND = 1_000_000_000L;

  /** The editor's settings (a new list registers the SDK's assets and tool panels) with the menu root kept (no single-tool mode). */
  static SettingsList settingsList(IMGLYProduct product) {
    // Assigned first, so the context is in place before the settings list is constructed.
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // VESDK gets an anonymous SettingsList subclass (note the braces); every other product gets a
    // PhotoEditorSettingsList.
    SettingsList settingsList = product == IMGLYProduct.VESDK ? new SettingsList(IMGLYProduct.VESDK) {} : new PhotoEditorSettingsList();
    settingsList.getSettingsModel(UiConfigMainMenu.class).setSingleToolUse(false);
    return settingsList;
  }

  /** Pushes the tool as the menu does and shows its panel in a 1080 x 400 container. */
  static FrameLayout openTool(StateHandler stateHandler, Class<? extends AbstractToolPanel> panelClass, String toolId) {
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    // pushTool makes the tool's panel the menu's active panel; the assertion fails early if the id
    // maps to another panel class.
    menu.pushTool(toolId);
    assertTrue(panelClass.isInstance(menu.getActivePanel()));

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The container's context is an EditorContext around the state handler, so the panel's views
    // are built with it; the container is then placed in a real activity window.
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    showActivePanel(menu, container);
    return container;
  }

  /** Attaches the menu's active panel as the tool container does and lays it out. */
  static void showActivePanel(UiStateMenu menu, FrameLayout container) {
    menu.getActivePanel().attach(container);
    // An exact 1080 x 400 measure and layout give the panel's lists and sliders real sizes;
    // without them widths stay 0, and touch points computed from getWidth would all collapse to
    // the padding.
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    // Advances the main looper by one second, so work posted during attach and layout, including
    // delayed posts, has run.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  /** Drags on the slider from one fraction of its time bar to another. */
  static void drag(TrimSlider slider, float fromFraction, float toFraction) {
    // This is 12 dp of handle width in pixels. The time bar runs from the left padding plus one
    // handle to the right padding minus one handle. At density 1, on a 1080-wide slider with no
    // padding, left is 12, length is 1056 and fraction 0.25 lands at x = 276.
    float handle = 12 * slider.getResources().getDisplayMetrics().density;
    float left = slider.getPaddingLeft() + handle;
    float length = slider.getWidth() - slider.getPaddingRight() - handle - left;
    float y = slider.getHeight() / 2f;
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + fromFraction * length, y, 0));
    // The move goes to the midpoint of the two fractions before the up event at the target, so the
    // gesture has an intermediate step.
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left + (fromFraction + toFraction) / 2 * length, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left + toFraction * length, y, 0));
  }

  @Test
  public void videoTrimSliderMovesTheTrimRangeAndTheToggleStopsPlayback() {
    // Trimming is a video editor feature (its default licence covers it). Its panel is linked as the video SDK's init does.
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList(IMGLYProduct.VESDK));
    // Must run before openTool, which asserts that pushing this id yields a VideoTrimToolPanel.
    UiState.UiLinkers.linkPanel(new PanelData(VideoTrimToolPanel.class, "imgly_tool_trim"));
    VideoState videoState = stateHandler.getStateModel(VideoState.class);
    videoState.durationNano = 10 * SECOND;
    TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
    // A 2 s minimum trim length; this is what stops the end handle in the third drag.
    trim.setMinDurationNano(2 * SECOND);

    FrameLayout container = openTool(stateHandler, VideoTrimToolPanel.class, "imgly_tool_trim");
    TrimSlider slider = container.findViewById(R.id.trimSlider);
    assertTrue(slider.getWidth() > 0);

    // Dragging the start handle from 0 to 0.25 of a 10 s video gives 2.5 s.
    drag(slider, 0f, 0.25f);
    assertEquals(2.5, trim.getStartTime() / (double) SECOND, 0.05);
    drag(slider, 1f, 0.75f);
    assertEquals(7.5, trim.getEndTime() / (double) SECOND, 0.05);
    // The end handle stops at the shortest trim length.
    drag(slider, 0.75f, 0.3f);
    // Asked for 3 s (0.3 of 10 s), the end stops at the 2.5 s start plus the 2 s minimum, 4.5 s.
    assertEquals(4.5, trim.getEndTime() / (double) SECOND, 0.05);

    // Playback is running at this point, so the single toggle click is what stops it.
    assertTrue(videoState.isPlaying());
    container.findViewById(R.id.playPauseToggle).performClick();
    assertFalse(videoState.isPlaying());
  }

  @Test
  public void adjustmentSliderChangesTheChosenAdjustmentAndResetClearsIt() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList(IMGLYProduct.PESDK));
    FrameLayout container = openTool(stateHandler, AdjustmentToolPanel.class, "imgly_tool_adjustment");
    ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);

    // The list: reset, brightness, contrast ...; brightness opens the slider.
    HorizontalListView options = container.findViewById(R.id.optionList);
    // Index 1 is brightness; the click opens the slider, and the idle lets it be laid out before
    // its width is read.
    options.getChildAt(1).findViewById(R.id.contentHolder).performClick();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    SeekSlider slider = container.findViewById(R.id.seekBar);
    // The touch starts at the thumb's current position, derived from the current value, so the
    // DOWN grabs the thumb; the drag ends at 90% of the width.
    float from = slider.valueToPosition(slider.getPercentageProgress());
    float to = slider.getWidth() * 0.9f;
    float y = slider.getHeight() / 2f;
    slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
    slider.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, to, y, 0));
    slider.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, y, 0));
    // Brightness must exceed 0.5 after the drag, while contrast, which was never chosen, stays
    // exactly 0.
    assertTrue("brightness " + adjustments.getBrightness(), adjustments.getBrightness() > 0.5f);
    assertEquals(0f, adjustments.getContrast(), 0f);

    // Index 0 is the reset entry, which sets brightness back to 0.
    options.getChildAt(0).findViewById(R.id.contentHolder).performClick();
    assertEquals(0f, adjustments.getBrightness(), 0f);
  }

  @Test
  public void focusPanelSetsTheTappedMode() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList(IMGLYProduct.PESDK));
    FrameLayout container = openTool(stateHandler, FocusToolPanel.class, "imgly_tool_focus");

    // The list: none, radial, mirrored, linear, gaussian.
    HorizontalListView options = container.findViewById(R.id.optionList);
    // Index 1 of the list is radial.
    options.getChildAt(1).findViewById(R.id.contentHolder).performClick();
    assertEquals(FocusSettings.MODE.RADIAL, stateHandler.getStateModel(FocusSettings.class).getFocusMode());
  }

  @Test
  public void frameToolReplacesTheFrameFromItsList() {
    SettingsList settingsList = settingsList(IMGLYProduct.PESDK);
    // Two frames replace the configured list before the StateHandler is built from these settings,
    // so the frame panel shows exactly these.
    settingsList.getSettingsModel(UiConfigFrame.class).getFrameListValue().set(Arrays.asList(
        new FrameItem("imgly_frame_none", "None", null), new FrameItem("imgly_frame_dia", "Dia", null)));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    FrameLayout container = openTool(stateHandler, FrameOptionToolPanel.class, "imgly_tool_frame");

    // Its first option ("replace") opens the frame list.
    ((HorizontalListView) container.findViewById(R.id.optionList)).getChildAt(0).findViewById(R.id.contentHolder).performClick();
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    // The replace option switches the active panel to FrameToolPanel, but its views must be
    // attached separately after the old ones are cleared.
    assertTrue(menu.getActivePanel() instanceof FrameToolPanel);
    container.removeAllViews();
    showActivePanel(menu, container);

    HorizontalListView frames = container.findViewById(R.id.optionList);
    // Index 1 is the second frame item.
    frames.getChildAt(1).findViewById(R.id.contentHolder).performClick();
    assertEquals("imgly_frame_dia", stateHandler.getStateModel(FrameSettings.class).getFrameConfigValue().getId());
  }

  @Test
  public void overlayToolSetsTheTappedOverlayAndBlendMode() throws InterruptedException {
    SettingsList settingsList = settingsList(IMGLYProduct.PESDK);
    UiConfigOverlay config = settingsList.getSettingsModel(UiConfigOverlay.class);
    // A two-item list replaces the configured overlays before the StateHandler is built from these
    // settings.
    config.setOverlayList(Arrays.asList(
        new OverlayItem("imgly_overlay_none", R.string.imgly_overlay_name_golden, ImageSource.create(R.drawable.imgly_broken_or_missing_file)),
        new OverlayItem("imgly_overlay_golden", R.string.imgly_overlay_name_golden, ImageSource.create(R.drawable.imgly_overlay_golden))));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    FrameLayout container = openTool(stateHandler, OverlayToolPanel.class, "imgly_tool_overlay");
    OverlaySettings overlay = stateHandler.getStateModel(OverlaySettings.class);

    // A new overlay brings its asset's blend mode (golden: lighten).
    ((HorizontalListView) container.findViewById(R.id.optionList)).getChildAt(1).findViewById(R.id.contentHolder).performClick();
    // Index 1 is the golden overlay item.
    assertEquals("imgly_overlay_golden", overlay.getOverlayAsset().getId());
    assertEquals(BlendMode.LIGHTEN, overlay.getBlendMode());

    ((HorizontalListView) container.findViewById(R.id.modesList)).getChildAt(2).findViewById(R.id.contentHolder).performClick();
    // Index 2 of the modes list is darken.
    assertEquals(BlendMode.DARKEN, overlay.getBlendMode());

    // The option bars' 2 s hide timer runs on its own thread: it ends in this test, not in a later one.
    ((OverlayToolPanel) stateHandler.getStateModel(UiStateMenu.class).getActivePanel()).getL().worker.join();
    // join blocks until that worker thread ends, and the idle then drains the main looper.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void spriteDurationPanelPausesTheVideoAndItsToggleRestartsIt() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList(IMGLYProduct.VESDK));
    VideoState videoState = stateHandler.getStateModel(VideoState.class);
    // The 10 s duration is set before the panel opens.
    videoState.durationNano = 10 * SECOND;
    FrameLayout container = openTool(stateHandler, SpriteDurationToolPanel.class, SpriteDurationToolPanel.TOOL_ID);
    // The sprite's time is edited on a paused video.
    assertFalse(videoState.isPlaying());
    // The panel's trim slider is the sprite variant.
    assertTrue(container.findViewById(R.id.trimSlider) instanceof TrimSpriteSlider);

    // Quick options: space, play/pause, space, undo, redo.
    ((HorizontalListView) container.findViewById(R.id.quickOptionList)).getChildAt(1).findViewById(R.id.contentHolder).performClick();
    // Index 1 is play/pause; clicking it while paused starts playback again.
    assertTrue(videoState.isPlaying());
  }
}
