/*
 * Checks the main menu that a new StateHandler starts with. The test links the menu panel and
 * fills UiConfigMainMenu with two tools before building the StateHandler, because the menu picks
 * its first panel from those. It then attaches that panel to a container sized 1080 x 400 and
 * reads the tool labels from its option list. Last, it dispatches a background-removal event
 * through the menu, drains the main looper, and finds the remove-background entry among the quick
 * options. EditorContext is how the panel's views reach the state handler: it is the context the
 * container is created with.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrolio.android.R;

import java.util.Arrays;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerProvider;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's menu state: it starts with the main menu panel, which shows the tools the host configured in
 * UiConfigMainMenu; the main menu itself can be neither cancelled nor accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuToolPanelTest {

  /** The editor's context: its views find the state handler through it. */
  public static final class EditorContext extends ContextThemeWrapper implements StateHandlerProvider {
    /**
     * The state handler that getStateHandler hands back to every view inflated under this context.
     */
    final StateHandler stateHandler;

    public EditorContext(StateHandler stateHandler) {
      // The test application is the base context, and the AppCompat theme lets layouts inflated
      // here resolve AppCompat attributes.
      super(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat);
      this.stateHandler = stateHandler;
    }

    @NotNull
    @Override
    public StateHandler getStateHandler() {
      return stateHandler;
    }
  }

  @Test
  public void menuStartsWithTheConfiguredTools() {
    // Points the static SDK context at the test application before any settings or state objects
    // are created.
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // What the SDK's init registration (sdk_init) links for the main menu.
    UiState.UiLinkers.linkPanel(new PanelData(MenuToolPanel.class, "imgly_tool_mainmenu"));

    PhotoEditorSettingsList settingsList = new PhotoEditorSettingsList();
    // The tool list is replaced by exactly these two items, in this order. That is why the option
    // list later holds two children: filter first, sticker second.
    settingsList.getSettingsModel(UiConfigMainMenu.class).getToolList().set(Arrays.asList(
        new ToolItem("imgly_tool_filter", R.string.pesdk_filter_title_name, ImageSource.create(R.drawable.imgly_icon_tool_filters)),
        new ToolItem("imgly_tool_sticker_selection", R.string.pesdk_sticker_title_name, ImageSource.create(R.drawable.imgly_icon_tool_sticker))));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);

    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);
    AbstractToolPanel panel = menu.getActivePanel();
    assertTrue(panel instanceof MenuToolPanel);
    assertFalse(panel.isCancelable());

    // The tool container attaches the panels of the stack.
    FrameLayout container = new FrameLayout(new EditorContext(stateHandler));
    // Attaching alone lays out nothing. The RecyclerView creates its item views only once the
    // container is measured and laid out, and before that getChildCount would be 0.
    panel.attach(container);
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);

    RecyclerView tools = container.findViewById(R.id.optionList);
    // Both items fit in the 1080-pixel width, so both are laid out as children.
    assertEquals(2, tools.getChildCount());
    // The labels come from the tools' title resources, read as the default-locale strings.
    assertEquals("Filter", ((TextView) tools.getChildAt(0).findViewById(R.id.label)).getText().toString());
    assertEquals("Sticker", ((TextView) tools.getChildAt(1).findViewById(R.id.label)).getText().toString());

    // The remove-background quick option is listed only once background removal is reported supported
    // (through the main menu's event table while it is shown).
    RecyclerView quickOptions = container.findViewById(R.id.quickOptionList);
    assertFalse(listsOption(quickOptions, MenuToolPanel.REMOVE_BACKGROUND_OPTION));
    // The event reaches the menu panel while it is shown. Idling the main looper runs the panel's
    // reaction before the quick-option list is checked again.
    menu.dispatchEvent("BackgroundRemovalState.IS_SUPPORTED", false);
    ShadowLooper.idleMainLooper();
    assertTrue(listsOption(quickOptions, MenuToolPanel.REMOVE_BACKGROUND_OPTION));
  }

  /**
   * Reads the adapter's entities rather than its child views, so entries scrolled out of view
   * still count. Only OptionItems whose type matches return true; other entity kinds are skipped,
   * and an empty adapter gives false.
   */
  private static boolean listsOption(RecyclerView list, int type) {
    DataSourceListAdapter adapter = (DataSourceListAdapter) list.getAdapter();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      if (adapter.getEntityAt(i) instanceof OptionItem && ((OptionItem) adapter.getEntityAt(i)).type == type) return true;
    }
    return false;
  }
}
