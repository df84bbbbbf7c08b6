/*
 * Builds the editor's operator chain and checks that two different focus setters, the mode and the
 * intensity, each mark the focus operation dirty. The settings model is fetched once and reused,
 * and the flag is cleared before each change, so every assertion covers exactly one setter.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertTrue;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.graphics.RoxFocusOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation;
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator;
import ly.img.android.pesdk.utils.ClassArrayLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A focus change in FocusSettings reaches the editor's focus operation through the FocusEventAccessors map ($RoxFocusOperation_EventAccessor). */
@RunWith(RobolectricTestRunner.class)
public class FocusEventTableTest {

  @Test
  public void aFocusModeOrIntensityChangeFlagsTheFocusOperationDirty() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    RoxOperator operator = new RoxOperator(stateHandler, true);
    operator.chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_stack, RoxOperation.class), false);
    RoxFocusOperation focus = (RoxFocusOperation) operator.getOperations().get(RoxFocusOperation.class);
    FocusSettings settings = stateHandler.getStateModel(FocusSettings.class);

    focus.setDirty(false);
    settings.setFocusMode(FocusSettings.MODE.RADIAL);
    assertTrue(focus.isDirty());

    // Reset again: without it, the flag left by the mode change would let the intensity check pass
    // even if that setter raised no event.
    focus.setDirty(false);
    settings.setIntensity(0.8f);
    assertTrue(focus.isDirty());
  }
}
