/*
 * Opens the transform tool on a generated 400 x 300 PNG. It checks that crop, rotation and flip
 * change TransformSettings, and that one undo after accepting restores the photo. The photo and
 * two extra crop aspects go into the settings before the StateHandler is built. TransformSettings
 * is then reset to the loaded image and a history entry is saved, and only after that is the tool
 * pushed and its panel attached and laid out. The aspect list and the quick-option buttons are
 * then tapped, with a looper idle after each tap.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToggleOption;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.internal.sdk_init.TransformToolRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The transform tool, registered as the app does and opened from the menu on a 400x300 photo: tapping an aspect crops
 * to it, the rotate and flip buttons turn and mirror the photo (the flip button follows the flip event), and after
 * accepting the tool one undo brings the photo back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformToolPanelTest {

  /**
   * Compares all four edges with a tolerance of 0.01.
   */
  private static void assertRect(float l, float t, float r, float b, MultiRect rect) {
    assertEquals(l, rect.left, 0.01f);
    assertEquals(t, rect.top, 0.01f);
    assertEquals(r, rect.right, 0.01f);
    assertEquals(b, rect.bottom, 0.01f);
  }

  private static void tap(HorizontalListView list, int index) {
    list.getChildAt(index).findViewById(R.id.contentHolder).performClick();
    // Idles so work posted by the click has run before the caller asserts.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aspectRotateFlipThenUndo() throws Exception {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // Links the main menu panel to its tool id before any state handler or menu exists.
    UiState.UiLinkers.linkPanel(new PanelData(MenuToolPanel.class, "imgly_tool_mainmenu"));
    // Both registration checks must pass before the tool is pushed below.
    assertEquals(0, TransformToolRegistration.initialValue);
    assertEquals(R.string.pesdk_transform_title_name, UiState.titleLinker.findById("imgly_tool_transform").getTitleRes());

    File photo = File.createTempFile("photo", ".png");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      // A blank 400 x 300 image written as PNG; only its size matters for the crop rectangles
      // checked later.
      Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    CropAspectConfig square = new CropAspectConfig("imgly_crop_1_1", 1, 1);
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    settingsList.getSettingsModel(LoadSettings.class).getSourceSetting().set(Uri.fromFile(photo));
    // With these two added, the aspect list below has three entries, with the square at index 1.
    settingsList.getSettingsModel(AssetConfig.class).addAsset(square, new CropAspectConfig("imgly_crop_16_9", 16, 9));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    TransformSettings transform = stateHandler.getStateModel(TransformSettings.class);
    // Fits the transform to the loaded image, so the crop starts at the full 0,0 to 400,300.
    transform.resetToImage(stateHandler.getStateModel(LoadState.class));
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    // History entry taken before the tool opens; the single undo at the end returns to it.
    history.save(0, TransformSettings.class);

    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    menu.pushTool("imgly_tool_transform");
    TransformToolPanel panel = (TransformToolPanel) menu.getActivePanel();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    panel.attach(container);
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    ShadowLooper.idleMainLooper();

    HorizontalListView aspects = container.findViewById(R.id.optionList);
    HorizontalListView buttons = container.findViewById(R.id.quickOptionList);
    assertEquals(3, aspects.getChildCount());
    tap(aspects, 1);
    assertSame(square, transform.getEffectiveAspect());
    // A 1:1 crop of a 400 x 300 image keeps the full 300 height and centres a 300-wide square:
    // left = (400 − 300) / 2 = 50, right = 350.
    assertRect(50, 0, 350, 300, transform.getCropRect());

    tap(buttons, 0);
    // Button 0 rotates; one tap from 0 gives a total of 270 degrees.
    assertEquals(270f, transform.getTotalRotation(), 0f);
    tap(buttons, 1);
    assertTrue(transform.isHorizontalFlipped());
    // The HORIZONTAL_FLIP event reached the panel through its call table: the flip button shows the flip.
    assertTrue(((ToggleOption) panel.getQuickOptionList().get(1)).getToggleState());

    // Leaving with false accepts the tool's changes, so the undo right after goes back to the
    // entry saved before the tool opened.
    menu.leaveTool(false);
    history.undo(0);
    assertSame(CropAspectConfig.FREE_CROP, transform.getEffectiveAspect());
    assertEquals(0f, transform.getTotalRotation(), 0f);
    assertFalse(transform.isHorizontalFlipped());
    // The crop is the full image again.
    assertRect(0, 0, 400, 300, transform.getCropRect());
  }
}
