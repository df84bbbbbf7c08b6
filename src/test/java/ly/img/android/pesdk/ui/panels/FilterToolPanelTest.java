/*
 * Registers the filter tool as the app does, opens it from the menu of a fresh state handler, and
 * taps a filter in its list. The settings list gets two filter assets and a two-item filter list
 * before the state handler is built. The panel is attached to a container in a running activity
 * and laid out, so its list has real rows. The tap must end in FilterSettings holding the tapped
 * filter.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.alrolio.android.R;

import java.util.Arrays;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.internal.sdk_init.FilterToolRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The filter tool, registered as the app does and opened from the menu: tapping a filter in its list sets that filter in the editor's FilterSettings.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterToolPanelTest {

  @Test
  public void tappingAFilterSetsIt() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // Only the main menu is linked by hand; the filter panel's link comes from loading
    // FilterToolRegistration.
    UiState.UiLinkers.linkPanel(new PanelData(MenuToolPanel.class, "imgly_tool_mainmenu"));
    // Loading the registration links the filter panel and its title (a numeric string id pinned in public.xml).
    assertEquals(0, FilterToolRegistration.initialValue);
    // The title linker then finds the filter tool's title by its id.
    assertEquals(R.string.pesdk_filter_title_name, UiState.titleLinker.findById("imgly_tool_filter").getTitleRes());

    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    // NONE and one duotone asset are registered, so both list items resolve to an asset.
    settingsList.getSettingsModel(AssetConfig.class).addAsset(FilterAsset.NONE, new DuotoneFilterAsset("duotone_blue", 0xFF3399FF, 0xFF000033));
    // The list holds exactly two items, None first; the row index 1 tapped below is the duotone
    // item.
    settingsList.getSettingsModel(UiConfigFilter.class).getFilterList().set(Arrays.asList(
        new FilterItem(FilterAsset.NONE_ID, "None", null), new FilterItem("duotone_blue", "Blue", null)));
    // The state handler is built after the settings are complete, from that settings list.
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);

    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    // Pushing the id makes the linked FilterToolPanel the active panel without any main menu view.
    menu.pushTool("imgly_tool_filter");
    assertTrue(menu.getActivePanel() instanceof FilterToolPanel);

    // A resumed activity gives the container a window, so views attach and lay out as in the
    // editor.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    activity.setContentView(container);
    // attach builds the panel's views inside the container.
    menu.getActivePanel().attach(container);
    // A 1080 by 400 exact layout creates the list rows counted below.
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    // Runs posted tasks so the filter list is filled before its rows are counted.
    ShadowLooper.idleMainLooper();

    HorizontalListView list = container.findViewById(R.id.optionList);
    // One shown row per item: 2.
    assertEquals(2, list.getChildCount());
    // The click goes to the row's contentHolder, as in the other panel tests.
    list.getChildAt(1).findViewById(R.id.contentHolder).performClick();
    ShadowLooper.idleMainLooper();

    // The tapped item's id, duotone_blue, is now the filter value in the settings.
    assertEquals("duotone_blue", stateHandler.getSettingsModel(FilterSettings.class).getFilterValue().getId());
  }
}
