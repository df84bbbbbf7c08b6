/*
 * Builds the editor's operator chain from the operator stack resource on a Robolectric
 * application, then checks that a brightness setter on the colour adjustment state reaches the
 * adjust operation. The dirty flag is what the test observes: it is cleared by hand, then must be
 * set again by the state change alone.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertTrue;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.graphics.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator;
import ly.img.android.pesdk.utils.ClassArrayLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A colour adjustment in ColorAdjustmentSettings reaches the editor's adjust operation through the RoxAdjustEventAccessors map ($RoxAdjustOperation_EventAccessor). */
@RunWith(RobolectricTestRunner.class)
public class AdjustEventTableTest {

  @Test
  public void aBrightnessChangeFlagsTheAdjustOperationDirty() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    RoxOperator operator = new RoxOperator(stateHandler, true);
    operator.chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_stack, RoxOperation.class), false);
    // The operations map is keyed by class; if the stack held no adjust operation, the cast would
    // yield null and the test would fail at setDirty.
    RoxAdjustOperation adjust = (RoxAdjustOperation) operator.getOperations().get(RoxAdjustOperation.class);

    // Cleared first, so a flag already set while chaining cannot make the assertion pass.
    adjust.setDirty(false);
    stateHandler.getStateModel(ColorAdjustmentSettings.class).setBrightness(0.3f);
    assertTrue(adjust.isDirty());
  }
}
