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

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.model.CallProvider;
import ly.img.android.pesdk.backend.model.state.CropMaskSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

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

  /** An editor object whose class has an entry in the accessor maps. */
  static final class RadiusHandler {
    final List<String> calls = new CopyOnWriteArrayList<>();
  }

  private static CallProvider.StateCall call(String name) {
    return (listener, target, initState) -> {
      RadiusHandler handler = (RadiusHandler) target;
      handler.calls.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
    };
  }

  @Test
  public void aChangedSettingReachesTheHandlersTheAccessorMapNames() throws Exception {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    Map<String, CallProvider.StateCall> sync = Collections.singletonMap("CropMaskSettings.RADIUS", call("sync"));
    Map<String, CallProvider.StateCall> main = Collections.singletonMap("CropMaskSettings.RADIUS", call("main"));
    CallProvider.StateCall init = call("init");
    AssetsInitializer.eventAccessorMap.put(RadiusHandler.class, new CallProvider() {
      public Map<String, StateCall> getSynchronyCalls() { return sync; }
      public Map<String, StateCall> getWorkerThreadCalls() { return Collections.emptyMap(); }
      public Map<String, StateCall> getMainThreadCalls() { return main; }
      public StateCall getInitCall() { return init; }
    });

    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    RadiusHandler handler = new RadiusHandler();
    stateHandler.register(handler);
    assertEquals(Collections.singletonList("init@main"), handler.calls);

    stateHandler.getStateModel(CropMaskSettings.class).setRadius(7);
    // The synchronous call runs within the change; the main-thread call once the main loop runs.
    assertEquals(java.util.Arrays.asList("init@main", "sync@main"), handler.calls);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(handler.calls.contains("main@main"));
  }
}
