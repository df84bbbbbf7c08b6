/*
 * Checks FilterSettings as held by a state handler and by a settings list. With no choice the
 * filter is FilterAsset.NONE, and out-of-range intensities are clamped into 0..1. History save and
 * undo restore an earlier filter together with its intensity. A LUT filter keeps its type, id and
 * tile data when the whole settings list goes through a Parcel. lut() builds the same LUT asset
 * for both tests, and initSdk sets the SDK context before each one.
 */
package ly.img.android.pesdk.backend.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter tool's settings as the editor joins them: choice, intensity, history, parcelling. */
@RunWith(RobolectricTestRunner.class)
public class FilterToolTest {

  /**
   * A LUT of 5 by 5 tiles with a texture size of 128; the parcel test reads the tile count and
   * texture size back from the restored copy.
   */
  private static LutFilterAsset lut() {
    return new LutFilterAsset("imgly_lut_ad1920", ImageSource.create(R.drawable.imgly_lut_ad1920_5_5_128), 5, 5, 128);
  }

  @Before
  public void initSdk() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
  }

  @Test
  public void filterChoiceIsKeptInTheHistoryAndUndone() {
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    FilterSettings settings = stateHandler.getStateModel(FilterSettings.class);
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    assertSame(FilterAsset.NONE, settings.getFilterValue());

    LutFilterAsset lut = lut();
    settings.setFilterValue(lut);
    // 1.5 lies above the range and is expected to come back clamped to 1.
    settings.setFilterIntensity(1.5f);
    assertEquals(1f, settings.getFilterIntensity(), 0f);
    // Each save records a step on history channel 0 for FilterSettings; the undo below goes back
    // from the duotone step to this LUT step.
    history.save(0, FilterSettings.class);

    DuotoneFilterAsset duotone = new DuotoneFilterAsset("imgly_duotone_breezy", -9896449, -4063232);
    settings.setFilterValue(duotone);
    // -0.2 lies below the range and is expected to come back as 0.
    settings.setFilterIntensity(-0.2f);
    assertEquals(0f, settings.getFilterIntensity(), 0f);
    history.save(0, FilterSettings.class);

    history.undo(0);
    assertEquals(lut, settings.getFilterValue());
    assertEquals(1f, settings.getFilterIntensity(), 0f);
    // After the undo the settings still differ from their defaults, since the LUT is chosen.
    assertTrue(settings.getHasChanges());
  }

  @Test
  public void chosenFilterSurvivesParcelling() {
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    settingsList.getSettingsModel(FilterSettings.class).setFilterValue(lut());

    Parcel parcel = Parcel.obtain();
    settingsList.writeToParcel(parcel, 0);
    // Rewinds the read position to 0; without this, CREATOR would start reading at the end of the
    // data just written.
    parcel.setDataPosition(0);
    PhotoEditorSettingsList restored = PhotoEditorSettingsList.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    FilterAsset filter = restored.getSettingsModel(FilterSettings.class).getFilterValue();
    // The restored filter is checked by type, id and tile data, not by reference to the asset that
    // was written.
    assertTrue(filter instanceof LutFilterAsset);
    assertEquals("imgly_lut_ad1920", filter.getId());
    assertEquals(5, ((LutFilterAsset) filter).getHorizontalTileCount());
    assertEquals(128, ((LutFilterAsset) filter).getTextureSize());
    settingsList.release();
    restored.release();
  }
}
