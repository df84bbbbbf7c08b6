/*
 * Drives the editor screen the way the host starts it: a settings list travels through
 * ActivityLauncher into an intent, and Robolectric builds PhotoEditorActivity or
 * CustomPESDKEditorActivity from that intent. startEditor prepares a PNG source and a two-tool
 * main menu, launch runs the hand-off, and each test then checks the menu, opens a tool, cancels,
 * or saves. Every controller built goes into screens, and closeScreens tears them all down after
 * each test. The helpers find, findToolContainer and isInside search the inflated view tree so the
 * tests can click real buttons and check where panels were attached.
 */
package ly.img.android.pesdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;


import com.alrolio.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.backend.model.constant.OutputMode;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ly.img.android.pesdk.utils.ThreadUtils;

import wix.com.mediamanager.newupload.PhotoEditorLauncher;
import wix.com.mediamanager.newupload.edit.CustomPESDKEditorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor screen as the host starts it: a settings list through ActivityLauncher into PhotoEditorActivity,
 * which shows the main menu with the configured tools; closing with changes asks first.
 */


@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

  /**
   * Holds the host and editor controllers of the current test in the order they were built; launch
   * adds to it and closeScreens empties nothing but drives each to destroyed.
   */
  private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

  // Screens left resumed would count as the app's current screen in later tests.
  @After
  public void closeScreens() {
    // Host screens come before their editors in the list, so hosts are paused first.
    for (ActivityController<?> screen : screens) {
      screen.pause().stop().destroy();
    }
  }

  /**
   * Writes a real image file so the editor has something to load, and returns its file Uri, which
   * saveHandsTheResultBackToTheCaller later expects back unchanged.
   */
  private static Uri sourceImage() throws Exception {
    // The static SdkUtils.context gets the application before any settings list is built; every
    // test here sets it, through this helper or directly.
    SdkUtils.context = RuntimeEnvironment.getApplication();
    File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "source.png");
    try (FileOutputStream out = new FileOutputStream(source)) {
      // A blank 64 by 48 ARGB_8888 bitmap is encoded as PNG into the files directory; the file is
      // overwritten on every call.
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(source);
  }

  /**
   * Builds the settings a host would pass (source image plus main-menu tools) and launches
   * PhotoEditorActivity with them.
   */
  private ActivityController<PhotoEditorActivity> startEditor() throws Exception {
    Uri source = sourceImage();
    // The menu pushes panels by tool id, so the main-menu id and the filter id are linked to their
    // panel classes before the activity starts; without them no panel class is found for those
    // ids.
    UiState.UiLinkers.linkPanel(new PanelData(MenuToolPanel.class, "imgly_tool_mainmenu"));
    UiState.UiLinkers.linkPanel(new PanelData(FilterToolPanel.class, "imgly_tool_filter"));

    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    // The source Uri goes into LoadSettings, which the editor reads to load the image.
    settingsList.getSettingsModel(LoadSettings.class).getSourceSetting()
        .setValue(settingsList.getSettingsModel(LoadSettings.class), null, source);
    // The main menu's tool list is replaced by exactly two items in this order; toolIds and the
    // adapter count of 2 in the tests depend on both the order and the size.
    settingsList.getSettingsModel(UiConfigMainMenu.class).getToolList().set(Arrays.asList(
        new ToolItem("imgly_tool_filter", R.string.pesdk_filter_title_name, ImageSource.create(R.drawable.imgly_icon_tool_filters)),
        new ToolItem("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name, ImageSource.create(R.drawable.imgly_icon_tool_sticker))));
    // The settings reach the activity only through the intent, not by sharing this object.
    return launch(settingsList, PhotoEditorActivity.class);
  }

  /** Starts the editor screen as the host's ActivityLauncher does, with the settings list in the intent. */
  private <T extends PhotoEditorActivity> ActivityController<T> launch(SettingsList settingsList, Class<T> screen) {
    // setup() takes the plain host activity through create, start and resume, so it can start
    // activities for a result.
    ActivityController<Activity> hostScreen = Robolectric.buildActivity(Activity.class).setup();
    screens.add(hostScreen);
    Activity host = hostScreen.get();
    ActivityLauncher launcher = new ActivityLauncher(host, screen);
    launcher.putSettingsList(settingsList);
    // Robolectric records the start instead of running it; the request code is only passed
    // through.
    launcher.launchForResult(host, 6666);
    // The recorded intent is the one carrying the settings list put in by putSettingsList.
    Intent started = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
    // The editor is built from that exact intent and set up to resumed, so its onCreate reads the
    // settings as it would on a device.
    ActivityController<T> editor = Robolectric.buildActivity(screen, started).setup();
    screens.add(editor);
    return editor;
  }

  @Test
  public void opensWithTheSettingsOfTheMediaManagersLauncher() throws Exception {
    // Behind the licence check: the settings PhotoEditorLauncher.launch hands to its editor screen.
    File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result.jpg");
    // PhotoEditorLauncher.editorSettings is given the source image and a result file in the cache
    // directory.
    SettingsList settingsList = PhotoEditorLauncher.editorSettings(sourceImage(), result);
    CustomPESDKEditorActivity editor = launch(settingsList, CustomPESDKEditorActivity.class).get();
    // Runs the main-thread tasks posted during setup, which is when the main menu becomes the
    // active panel.
    ShadowLooper.idleMainLooper();

    // The launcher's settings open on the main menu, as they do for the plain editor.
    assertTrue(editor.getStateHandler().getStateModel(UiStateMenu.class).getActivePanel() instanceof MenuToolPanel);
    // The program registers the free crop: the transform's aspect.
    assertSame(CropAspectConfig.FREE_CROP, editor.getStateHandler().getStateModel(TransformSettings.class).getEffectiveAspect());
    // The menu's tool icons load on the worker through the main thread: they finish here, not in a later test.
    for (int i = 0; i < 500 && !ThreadUtils.Companion.getWorker().waitForIdle(10); i++) {
      // Each round waits on the worker with waitForIdle(10) and then runs the main looper, because
      // icon loading hops between the two threads; the loop stops as soon as the worker reports
      // idle, or after 500 rounds.
      ShadowLooper.idleMainLooper();
    }
  }

  /**
   * Returns the first ToolContainer under the view, or null when there is none.
   */
  private static ToolContainer findToolContainer(View view) {
    return find(view, ToolContainer.class);
  }

  /**
   * Depth-first pre-order search that counts the view itself: if the root matches it is returned;
   * otherwise children are searched in index order and the first match wins; it returns null when
   * nothing matches.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = find(group.getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static boolean isInside(View view, View ancestor) {
    // Starts at the parent, so a view is never inside itself; a view with no parent gives false,
    // and the walk ends when the top of the chain returns a null parent.
    for (Object parent = view.getParent(); parent != null; parent = ((android.view.ViewParent) parent).getParent()) {
      if (parent == ancestor) return true;
    }
    return false;
  }

  @Test
  public void startsWithTheMainMenuOfTheConfiguredTools() throws Exception {
    PhotoEditorActivity editor = startEditor().get();
    // Lets posted attach work finish before the view tree is searched.
    ShadowLooper.idleMainLooper();

    // The layout the activity inflates, with the tool container the menu panels attach to.
    EditorRootView root = editor.findViewById(R.id.rootView);
    // The main menu's view must hang under this container for the isInside check below.
    ToolContainer container = findToolContainer(root);
    // The settings came through the intent: the menu starts with the main menu panel and the host's tools.
    UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
    assertTrue(menu.getActivePanel() instanceof MenuToolPanel);
    // The ids come from the state handler's settings in the order startEditor set them, so this
    // shows the intent carried the list intact.
    assertEquals(Arrays.asList("imgly_tool_filter", "imgly_tool_sticker_selection"), toolIds(editor));
    // The tool container's events attached the main menu to it, listing the host's tools.
    MenuToolPanel mainMenu = (MenuToolPanel) menu.getActivePanel();
    assertTrue(mainMenu.isAttached());
    // The panel's view was attached somewhere under the tool container, not just created.
    assertTrue(isInside(mainMenu.getPanelView(), container));
    // The tool list lives in the main menu panel's own view.
    androidx.recyclerview.widget.RecyclerView tools = mainMenu.getPanelView().findViewById(R.id.optionList);
    // One adapter row per configured tool: 2.
    assertEquals(2, tools.getAdapter().getItemCount());
  }

  @Test
  public void tappingAToolOpensItsPanelAndAcceptLeavesIt() throws Exception {
    PhotoEditorActivity editor = startEditor().get();
    // Lets the main menu attach before its list is read.
    ShadowLooper.idleMainLooper();
    // The same UiStateMenu instance is read before and after each click, so its active panel shows
    // each step of the navigation.
    UiStateMenu menu = editor.getStateHandler().getStateModel(UiStateMenu.class);
    ToolContainer container = findToolContainer(editor.findViewById(R.id.rootView));
    androidx.recyclerview.widget.RecyclerView tools = menu.getActivePanel().getPanelView().findViewById(R.id.optionList);
    // A RecyclerView creates row views only on layout, so it is measured and laid out at an exact
    // 1080 by 200; without this getChildAt(0) returns null.
    tools.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    tools.layout(0, 0, 1080, 200);

    // Row 0 is the filter tool, the first item in startEditor's list; the click goes to the row's
    // contentHolder, which receives the row's taps.
    tools.getChildAt(0).findViewById(R.id.contentHolder).performClick();
    ShadowLooper.idleMainLooper();
    // Opening a tool makes its panel the active one and attaches it under the same container.
    assertTrue(menu.getActivePanel() instanceof FilterToolPanel);
    assertTrue(isInside(menu.getActivePanel().getPanelView(), container));

    // The title bar's accept button now confirms the tool: the activity leaves it, back to the main menu.
    find(editor.findViewById(R.id.rootView), AcceptButton.class).performClick();
    // The return to the main menu is checked only after posted tasks have run.
    ShadowLooper.idleMainLooper();
    assertTrue(menu.getActivePanel() instanceof MenuToolPanel);
  }

  /**
   * Reads the ids from the editor's UiConfigMainMenu rather than from the shown list, in list
   * order.
   */
  private static java.util.List<String> toolIds(PhotoEditorActivity editor) {
    java.util.List<String> ids = new java.util.ArrayList<>();
    for (ToolItem item : editor.getStateHandler().getStateModel(UiConfigMainMenu.class).getToolList()) {
      ids.add(item.getId());
    }
    return ids;
  }

  @Test
  public void closingWithChangesAsksAndCancelsOnYes() throws Exception {
    ActivityController<PhotoEditorActivity> controller = startEditor();
    PhotoEditorActivity editor = controller.get();
    // A filter intensity change plus a saved history step give the editor something to lose, which
    // is what makes closing ask.
    editor.getStateHandler().getStateModel(FilterSettings.class).setFilterIntensity(0.5f);
    editor.getStateHandler().getStateModel(HistoryState.class).save(0, FilterSettings.class);

    // The title bar's cancel button on the main menu closes the editor, which asks first.
    find(editor.findViewById(R.id.rootView), CancelButton.class).performClick();
    // Lets the confirm popup be added before it is looked up.
    ShadowLooper.idleMainLooper();
    // The popup is found by its view id; it is null if no confirm popup was shown.
    ConfirmPopupView popup = editor.findViewById(R.id.confirmCancelDialogId);
    assertNotNull(popup);
    // Closing is on hold while the question is open.
    assertTrue(!editor.isFinishing());

    // Agreeing to the question is what finishes the screen.
    popup.findViewById(R.id.agreeButton).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(editor.isFinishing());
    // A cancelled editor reports RESULT_CANCELED with a result intent that still parses.
    assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(editor).getResultCode());
    EditorSDKResult result = new EditorSDKResult(Shadows.shadowOf(editor).getResultIntent());
    assertEquals(EditorSDKResult.Status.CANCELED, result.getStatus());
    // Nothing was saved, so there is no result Uri.
    assertNull(result.getResultUri());
  }

  @Test
  public void saveHandsTheResultBackToTheCaller() throws Exception {
    // No looper run is needed before the accept click here; the save is driven by the polling loop
    // below.
    PhotoEditorActivity editor = startEditor().get();
    // The host asked for the settings only: no rendering is needed, so the result comes back without GL.
    editor.getStateHandler().getStateModel(SaveSettings.class).setExportMode(OutputMode.EXPORT_ONLY_SETTINGS_LIST);
    // The source as the editor holds it is the Uri handed over in startEditor.
    Uri source = editor.getStateHandler().getStateModel(LoadSettings.class).getSource();

    // The title bar's accept button on the main menu saves.
    find(editor.findViewById(R.id.rootView), AcceptButton.class).performClick();
    // Polls at most 100 times, 20 ms apart (about 2 seconds), running the main looper each time;
    // the real-time sleep gives other threads time to finish and post back before finishing is
    // checked.
    for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }

    assertTrue(editor.isFinishing());
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    EditorSDKResult result = new EditorSDKResult(Shadows.shadowOf(editor).getResultIntent());
    // With EXPORT_ONLY_SETTINGS_LIST the status is DONE_WITHOUT_EXPORT.
    assertEquals(EditorSDKResult.Status.DONE_WITHOUT_EXPORT, result.getStatus());
    assertEquals(source, result.getSourceUri());
    // Nothing was rendered, so the result Uri is the source Uri itself.
    assertEquals(source, result.getResultUri());
  }
}
