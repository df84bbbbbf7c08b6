package ly.img.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.model.data.TitleData;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.FilterToolPanel;
import ly.img.android.pesdk.ui.panels.FocusToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;

import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.viewholder.FilterCalls;
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.MenuToolPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's asset registration (AssetsInitializer and the sdk_init registrations) that every new
 * settings list runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsInitializerTest {

  @Test
  public void aNewSettingsListRegistersTheBuiltInAssetsAndToolPanels() throws Exception {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    AssetConfig assets = settingsList.getSettingsModel(AssetConfig.class);

    assertEquals(62, assets.getAssetLinker(FontAsset.class).getSize());
    assertEquals(78, assets.getAssetLinker(ImageStickerAsset.class).getSize());
    assertEquals(9, assets.getAssetLinker(BlendModeAsset.class).getSize());
    // none + 8 duotone + 61 LUT filters
    assertEquals(70, assets.getAssetLinker(FilterAsset.class).getSize());
    // none + dia, art decor, black and wood passepartout
    assertEquals(5, assets.getAssetLinker(FrameAsset.class).getSize());
    // none + 6 overlays
    assertEquals(7, assets.getAssetLinker(OverlayAsset.class).getSize());
    assertSame(FilterAsset.NONE, assets.getAssetById(FilterAsset.class, "imgly_filter_none"));
    assertEquals(BlendMode.MULTIPLY,
        assets.getAssetById(OverlayAsset.class, "imgly_overlay_paper").getBlendMode());
    // A font whose file the ids share loads from the app's assets.
    assertNotNull(assets.getAssetById(FontAsset.class, "imgly_font_hello_sunshine").loadTypeface());

    // The tool panels in the build and the main menu are linked by id (the adjustment tool's
    // registration joined by its class name).
    assertSame(FilterToolPanel.class, UiState.panelLinker.findById("imgly_tool_filter").getPanelClass());
    assertSame(AdjustmentToolPanel.class, UiState.panelLinker.findById("imgly_tool_adjustment").getPanelClass());
    assertSame(MenuToolPanel.class, UiState.panelLinker.findById("imgly_tool_mainmenu").getPanelClass());
    TitleData title = UiState.titleLinker.findById("imgly_tool_filter");
    assertEquals(R.string.pesdk_filter_title_name, title.getTitleRes());
    assertSame(FocusToolPanel.class, UiState.panelLinker.findById("imgly_tool_focus").getPanelClass());
    assertEquals(R.style.Theme_Imgly, settingsList.getSettingsModel(UiConfigTheme.class).getTheme());
    // The tools' item lists come from the asset packs (sdk_init m).
    assertEquals("imgly_filter_none", settingsList.getSettingsModel(UiConfigFilter.class).getFilterList().get(0).getId());
    assertEquals(2, settingsList.getSettingsModel(UiConfigSticker.class).getStickerListsValue().size());
  }

  @Test
  public void aChangedSettingReachesTheHandlersTheAccessorMapNames() throws Exception {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    FilterSettings filterSettings = stateHandler.getSettingsModel(FilterSettings.class);
    filterSettings.setFilterValue(new DuotoneFilterAsset("duotone_blue", 0xFF3399FF, 0xFF000033));

    // The filter list's view holder, whose calls the generated ImageFilterEventAccessors names.
    View view = LayoutInflater.from(new MenuToolPanelTest.EditorContext(stateHandler)).inflate(R.layout.imgly_list_item_filter, null);
    ImageFilterViewHolder holder = new ImageFilterViewHolder(view);
    assertTrue(AssetsInitializer.eventAccessorMap.get(ImageFilterViewHolder.class) instanceof FilterCalls);
    holder.bindData(new FilterItem("duotone_blue", "Blue", null));
    TextView value = view.findViewById(R.id.value);
    assertEquals("100%", value.getText().toString());

    filterSettings.setFilterIntensity(0.4f);
    // FilterSettings.INTENSITY is a main-thread call: not within the change, once the main loop runs.
    assertEquals("100%", value.getText().toString());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("40%", value.getText().toString());
  }
}
