/*
 * Checks the settings and state core on default photo editor settings lists, without loading a
 * photo. A state handler built from a settings list hands out one model per class through both
 * getStateModel and getSettingsModel. A model's setters dispatch named events, HistoryState saves
 * and restores model values in steps, and a settings list can be written to a Parcel and read
 * back.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.IMGLYProduct;
import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.CropMaskSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's settings and state system: settings lists, the state handler, events, history and
 * parcelling.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStateTest {

  @Before
  public void initSdk() {
    // What the host does first (PhotoEditorLauncher.init): hand the context to the SDK.
    SdkUtils.context = RuntimeEnvironment.getApplication();
  }

  /**
   * Each test builds its own handler over new default settings, so no state carries over.
   */
  private StateHandler newStateHandler() {
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    return new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
  }

  @Test
  public void changingASettingDispatchesItsEvent() {
    StateHandler stateHandler = newStateHandler();
    CropMaskSettings settings = stateHandler.getStateModel(CropMaskSettings.class);
    // Both getters return the same instance, so state reads and settings reads see one object.
    assertSame(settings, stateHandler.getSettingsModel(CropMaskSettings.class));
    assertEquals(IMGLYProduct.PESDK, settings.getProduct());

    List<String> events = new ArrayList<>();
    // Records each event name it is called with.
    StateChangeListener listener = events::add;
    settings.addCallback(listener);
    settings.setRadius(12);
    settings.setRadius(12);

    // Set twice to the same value: one event, and the name is known to the dispatcher.
    assertEquals(1, events.size());
    assertEquals("CropMaskSettings.RADIUS", events.get(0));
    assertTrue(stateHandler.getEventDispatcher().getRegisteredNames().contains("CropMaskSettings.RADIUS"));
  }

  @Test
  public void undoAndRedoRestoreTheSavedValues() {
    StateHandler stateHandler = newStateHandler();
    CropMaskSettings settings = stateHandler.getStateModel(CropMaskSettings.class);
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    assertFalse(history.hasUndoState(0));

    settings.setRadius(5);
    history.save(0, CropMaskSettings.class);
    settings.setRadius(9);
    history.save(0, CropMaskSettings.class);
    assertTrue(settings.getHasChanges());

    // Two undos go from 9 to 5 and then from 5 to 0, the radius before the first save, after which
    // no step is left to undo.
    history.undo(0);
    assertEquals(5, settings.getRadius());
    history.undo(0);
    assertEquals(0, settings.getRadius());
    assertFalse(history.hasUndoState(0));
    // Redo brings back 5, and the 9 step is still ahead, so redo stays available.
    history.redo(0);
    assertEquals(5, settings.getRadius());
    assertTrue(history.hasRedoState(0));

    // A new step drops the steps that could be redone.
    settings.setRadius(3);
    history.save(0, CropMaskSettings.class);
    assertFalse(history.hasRedoState(0));
  }

  @Test
  public void settingsListSurvivesParcelling() {
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    settingsList.getSettingsModel(CropMaskSettings.class).setRadius(7);

    Parcel parcel = Parcel.obtain();
    settingsList.writeToParcel(parcel, 0);
    // Reading starts at the current position, which after writing is the end of the data, so the
    // parcel is rewound to 0 first.
    parcel.setDataPosition(0);
    PhotoEditorSettingsList restored = PhotoEditorSettingsList.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    assertEquals(IMGLYProduct.PESDK, restored.getProduct());
    assertEquals(7, restored.getSettingsModel(CropMaskSettings.class).getRadius());

    // The state handler's dump carries the changes made in the editor.
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), restored);
    stateHandler.getStateModel(CropMaskSettings.class).setRadius(11);
    // The dump holds 11, the handler's value, and not the 7 the restored list started with.
    SettingsList dump = stateHandler.createSettingsListDump();
    assertEquals(11, dump.getSettingsModel(CropMaskSettings.class).getRadius());
    // Each list built here, the dump included, is released.
    settingsList.release();
    restored.release();
    dump.release();
  }
}
