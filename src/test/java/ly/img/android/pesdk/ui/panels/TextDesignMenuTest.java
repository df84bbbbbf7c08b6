/*
 * Checks that the text-design tool is registered and that a tap in the main menu opens it. The
 * test first confirms the registration fields: the title linker knows the tool id. It then builds
 * a state whose main menu lists only that tool, attaches the menu panel at 1080 x 400, and clicks
 * the single item. After the main looper is drained, the menu's active tool data and active panel
 * must both be the text-design tool.
 */
package ly.img.android.pesdk.ui.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alrolio.android.R;

import java.util.Collections;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.data.PanelData;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.internal.sdk_init.TextDesignToolRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The text-design tool as the editor joins it: registered by TextDesignToolRegistration, opened by a tap in the main menu. */
@RunWith(RobolectricTestRunner.class)
public class TextDesignMenuTest {

  @Test
  public void tappingTheTextDesignToolInTheMenuOpensItsPanel() {
    // The main menu panel is linked here as in MenuToolPanelTest, so the new StateHandler starts
    // on it.
    UiState.UiLinkers.linkPanel(new PanelData(MenuToolPanel.class, "imgly_tool_mainmenu"));
    assertEquals(0, TextDesignToolRegistration.initialValue);
    // The title linker resolves the tool id to the text-design title resource before any state
    // exists, which shows the id is already linked.
    assertEquals(R.string.pesdk_textDesign_title_name, UiState.titleLinker.findById("imgly_tool_text_design").getTitleRes());

    SettingsList settingsList = ToolPanelsTest.settingsList(IMGLYProduct.PESDK);
    // The tool list holds a single entry, so child 0 of the option list is the text-design tool.
    settingsList.getSettingsModel(UiConfigMainMenu.class).getToolList().set(Collections.singletonList(
        new ToolItem("imgly_tool_text_design", R.string.pesdk_textDesign_title_name, ImageSource.create(R.drawable.imgly_icon_tool_text_design))));
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), settingsList);
    UiStateMenu menu = stateHandler.getStateModel(UiStateMenu.class);

    // The container is created with MenuToolPanelTest's context, which gives the menu panel's
    // views this state handler.
    FrameLayout container = new FrameLayout(new MenuToolPanelTest.EditorContext(stateHandler));
    menu.getActivePanel().attach(container);
    // Measuring and laying out makes the RecyclerView create the item view that is clicked below.
    container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    container.layout(0, 0, 1080, 400);
    RecyclerView tools = container.findViewById(R.id.optionList);
    tools.getChildAt(0).findViewById(R.id.contentHolder).performClick();
    // The click's effect on the tool stack is delivered on the main thread, and draining the
    // looper runs it before the menu is read.
    ShadowLooper.idleMainLooper();

    assertEquals("imgly_tool_text_design", menu.getActiveToolData().getId());
    assertTrue(menu.getActivePanel() instanceof TextDesignToolPanel);
  }
}
