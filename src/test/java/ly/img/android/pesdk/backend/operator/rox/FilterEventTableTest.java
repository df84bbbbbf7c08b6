/*
 * Builds the same operator chain as the editor's stack and checks that picking a LUT filter in the
 * filter state marks the filter operation dirty. The flag is cleared by hand first, so only the
 * event raised by the filter setter can set it again.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertTrue;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.LutFilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.graphics.RoxFilterOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator;
import ly.img.android.pesdk.utils.ClassArrayLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A filter chosen in FilterSettings reaches the editor's filter operation through the FilterEventAccessors map ($RoxFilterOperation_EventAccessor). */
@RunWith(RobolectricTestRunner.class)
public class FilterEventTableTest {

  @Test
  public void aChosenFilterFlagsTheFilterOperationDirty() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    RoxOperator operator = new RoxOperator(stateHandler, true);
    operator.chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_stack, RoxOperation.class), false);
    // Looked up by class in the chained operations; the cast is needed because the map holds the
    // common RoxOperation type.
    RoxFilterOperation filter = (RoxFilterOperation) operator.getOperations().get(RoxFilterOperation.class);

    filter.setDirty(false);
    // A new asset instance with its own id, set after the flag is cleared, is the only state
    // change before the check.
    stateHandler.getStateModel(FilterSettings.class).setFilterValue(
        new LutFilterAsset("imgly_lut_test", ImageSource.create(R.drawable.imgly_icon_tool_filters), 8, 8, 64));
    assertTrue(filter.isDirty());
  }
}
