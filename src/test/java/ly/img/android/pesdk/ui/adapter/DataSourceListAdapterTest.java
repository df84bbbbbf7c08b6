/*
 * Feeds a panel item list through DataSourceListAdapter inside a RecyclerView. The test builds a
 * state handler with two font assets, shows the font list of UiConfigText, and then grows that
 * list. It checks that the shown rows follow the list, and that a tap on a row both reaches the
 * click listener and becomes the adapter's selection.
 */
package ly.img.android.pesdk.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrolio.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.panels.MenuToolPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A panel's item list: the adapter shows each entry with its own layout and view holder, a tap reports the
 * entry and selects it, and a change of the settings' list reaches the shown list.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceListAdapterTest {

  @Test
  public void tappingAnEntryReportsAndSelectsIt() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // The state handler owns the settings models; the text config and assets below are read from
    // it, not from a separate list.
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    // Both font ids get an asset, so each FontItem added later has a font to resolve.
    stateHandler.getSettingsModel(AssetConfig.class).addAsset(new FontAsset("font_a", "fonts/imgly_font_abril_fatface_regular.ttf"), new FontAsset("font_b", "fonts/imgly_font_aleo_bold.otf"));
    UiConfigText config = stateHandler.getSettingsModel(UiConfigText.class);
    // In place of the font pack the settings list starts with.
    config.getFontList().set(Arrays.asList(new FontItem("font_a", "Font A", null)));

    // The list's context wraps the state handler, as panel views inside the editor have.
    RecyclerView list = new RecyclerView(new MenuToolPanelTest.EditorContext(stateHandler));
    list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
    // The adapter gets its listener and data before it is set on the list, so the first layout
    // already binds the entries.
    DataSourceListAdapter adapter = new DataSourceListAdapter();
    List<AdapterEntity> clicked = new ArrayList<>();
    // Every reported entry is appended, so clicked.get(0) is the first tap.
    adapter.setOnItemClickListener(clicked::add);
    // The adapter is handed the live list object, which is how the later add reaches it.
    adapter.setData(config.getFontList());
    list.setAdapter(adapter);

    // The settings' list grows: the shown list follows.
    config.getFontList().add(new FontItem("font_b", "Font B", null));
    // The add is followed by a main-looper run so any posted change notification reaches the
    // adapter before layout.
    ShadowLooper.idleMainLooper();
    // A 1000 by 200 horizontal layout is wide enough to create both rows; getChildCount then
    // counts 2.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 200);
    assertEquals(2, list.getChildCount());

    View second = list.getChildAt(1);
    // The second row shows its item's name in its label view.
    assertEquals("Font B", ((TextView) second.findViewById(R.id.label)).getText().toString());
    second.findViewById(R.id.contentHolder).performClick();
    // A second layout after the click lets the rows rebind with the new selection.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 200);

    // assertSame shows the listener got the very item held in the settings list, not a copy.
    assertSame(config.getFontList().get(1), clicked.get(0));
    assertSame(config.getFontList().get(1), adapter.getSelection());
    // The selected row's contentHolder carries the selected state once rebound.
    assertTrue(list.getChildAt(1).findViewById(R.id.contentHolder).isSelected());
  }
}
