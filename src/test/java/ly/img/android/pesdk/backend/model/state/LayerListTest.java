/*
 * Each test opens the test photo through ToolSettingsTest.photoEditor and requests the layer list,
 * then checks how the list works with other states. The first test checks the order of the
 * singleton layers and the theme's background colour. It also checks selection through edit mode,
 * the undo of a flip and the show state's flags after deselection. The second parcels the list and
 * finds the singletons written as references to their classes. The third adds a sticker, selects
 * and flips it, undoes the flip and then the addition, and redoes the addition.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.IOException;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.layer.StickerGlLayer;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layer list as the editor joins it: the transform layer in the list, selected by its panel, flipped, undone. */
@RunWith(RobolectricTestRunner.class)
public class LayerListTest {

  private StateHandler stateHandler;
  private LayerListSettings layerList;
  private TransformSettings transform;

  @Before
  public void openPhoto() throws IOException {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    stateHandler = ToolSettingsTest.photoEditor();
    // The list is requested in setup, so it is attached before any test reads other states.
    layerList = stateHandler.getStateModel(LayerListSettings.class);
    transform = stateHandler.getStateModel(TransformSettings.class);
  }

  @Test
  public void layerSelectedByItsPanelIsFlippedAndUndone() {
    // Attaching the list puts the pipette, focus, overlay and transform states at the bottom, in this order, once.
    assertSame(stateHandler.getStateModel(ColorPipetteState.class), layerList.getLayerSettingsList().get(0));
    assertSame(stateHandler.getStateModel(FocusSettings.class), layerList.getLayerSettingsList().get(1));
    assertSame(stateHandler.getStateModel(OverlaySettings.class), layerList.getLayerSettingsList().get(2));
    assertSame(transform, layerList.getLayerSettingsList().get(3));
    // lastIndexOf + 1 = 4 means the transform's last occurrence is index 3, where the line above
    // found it; with the other three states at 0 to 2, it is in the list exactly once.
    assertEquals(4, layerList.getLayerSettingsList().lastIndexOf(transform) + 1);
    // The theme's background colour (#FF1A1A1A) is read into RGBA 0..1.
    assertEquals(0x1A / 255f, layerList.backgroundColor[0], 0.001f);

    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    // The step before the flip that the undo below returns to.
    history.save(0, TransformSettings.class);

    // A panel puts the layer into edit mode: the list selects it.
    transform.setInEditMode(true, true);
    assertSame(transform, layerList.selectedLayer);
    assertTrue(transform.isInEditMode());

    // Set directly on the setting rather than through a flip method.
    transform.horizontalFlipped.set(true);
    assertTrue(transform.isHorizontalFlipped());
    history.save(0, TransformSettings.class);
    // The flip step saved just above is undone, back to the step saved before edit mode.
    history.undo(0);
    assertFalse(transform.isHorizontalFlipped());

    // Leaving the panel deselects it and the canvas gets the default mode flags back.
    transform.setInEditMode(false, true);
    assertNull(layerList.selectedLayer);
    assertFalse(transform.isInEditMode());
    assertEquals(15, stateHandler.getStateModel(EditorShowState.class).getFlags());
  }

  @Test
  public void parcelledListKeepsSingletonsAsReferences() {
    Parcel parcel = Parcel.obtain();
    // Only the list is written; the read position is then rewound so the Parcel constructor reads
    // from the start.
    layerList.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    // Everything is read in this constructor, so the parcel can be recycled right after.
    LayerListSettings restored = new LayerListSettings(parcel);
    parcel.recycle();
    // The singleton states come back as references to their class, to be swapped for the live
    // states; the pipette (kept out of the history) is not written.
    AbsLayerSettings first = restored.getLayerSettingsList().get(0);
    // The pipette is not written, so every singleton moves down one index: focus from 1 to 0,
    // overlay from 2 to 1, transform from 3 to 2.
    assertTrue(first instanceof AbsStaticLayerReferance);
    assertSame(FocusSettings.class, ((AbsStaticLayerReferance) first).stateClass);
    AbsLayerSettings second = restored.getLayerSettingsList().get(1);
    assertSame(OverlaySettings.class, ((AbsStaticLayerReferance) second).stateClass);
    AbsLayerSettings third = restored.getLayerSettingsList().get(2);
    assertSame(TransformSettings.class, ((AbsStaticLayerReferance) third).stateClass);
  }

  @Test
  public void stickerAddedToTheListIsSelectedFlippedAndUndone() {
    ImageStickerLayerSettings sticker = new ImageStickerLayerSettings(
        new ImageStickerAsset("sticker", ImageSource.create(stateHandler.getStateModel(LoadSettings.class).getSource())));
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    // Saved before the sticker is added, so a later undo can return to the list without it.
    history.save(0, LayerListSettings.class);
    layerList.addLayer(sticker);
    // Saved with the sticker in the list, before it is flipped.
    history.save(0, LayerListSettings.class);
    // Added under the editor's state handler, the sticker has its GL layer at once.
    assertTrue(sticker.getLayerOrNull() instanceof StickerGlLayer);

    // The sticker panel puts the new sticker into edit mode: the list selects it.
    sticker.setInEditMode(true, true);
    assertSame(sticker, layerList.selectedLayer);

    sticker.flipHorizontal();
    assertTrue(sticker.getHorizontalMirrored());
    history.save(0, LayerListSettings.class);
    // Undoing the flip leaves the sticker where it was added, as the last entry in the list.
    history.undo(0);
    assertFalse(sticker.getHorizontalMirrored());
    assertSame(sticker, layerList.getLayerSettingsList().get(layerList.getLayerSettingsList().size() - 1));
    // One more undo takes the added sticker out of the list; redo brings it back.
    history.undo(0);
    assertFalse(layerList.getLayerSettingsList().contains(sticker));
    history.redo(0);
    assertTrue(layerList.getLayerSettingsList().contains(sticker));
  }
}
