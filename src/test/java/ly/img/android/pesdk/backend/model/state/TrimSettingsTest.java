/*
 * Builds a photo editor's state handler with no source, moves the trim start and end one at a time
 * and traces how each setter is clamped against the other end. It then undoes and redoes the whole
 * change; every time is in nanoseconds.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video trim range as the trim tool changes it through the state handler, with undo. */
@RunWith(RobolectricTestRunner.class)
public class TrimSettingsTest {

  /**
   * One second in nanoseconds, the unit of every trim setter and getter.
   */
  private static final long SECOND = 1_000_000_000L;

  @Test
  public void trimRangeIsClampedToItsLengthLimitsAndUndone() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new PhotoEditorSettingsList());
    HistoryState history = stateHandler.getStateModel(HistoryState.class);
    TrimSettings trim = stateHandler.getStateModel(TrimSettings.class);
    trim.setMinDurationNano(SECOND);
    trim.setMaxTrimNano(5 * SECOND);
    // The save comes before any change, so undo returns to start 0 and an end of −1, with no end
    // set.
    history.save(0, TrimSettings.class);

    // No end yet: the start only stays at or above zero.
    trim.setStartTime(-3 * SECOND);
    assertEquals(0L, trim.getStartTime());
    // The end keeps the length within 1..5 s of the start.
    trim.setEndTime(10 * SECOND);
    // An end of 10 s lies 10 s after the start of 0, over the 5 s maximum, so it becomes 0 + 5 s.
    assertEquals(5 * SECOND, trim.getEndTime());
    // Moving the start towards the end stops at the shortest length.
    trim.setStartTime(4_500_000_000L);
    // 4.5 s would leave only 0.5 s before the 5 s end, so the start stops at 5 − 1 = 4 s.
    assertEquals(4 * SECOND, trim.getStartTime());
    // An end of 1 s would fall before the 4 s start, so it is held at 4 + 1 = 5 s.
    trim.setEndTime(SECOND);
    assertEquals(5 * SECOND, trim.getEndTime());
    history.save(0, TrimSettings.class);

    history.undo(0);
    assertEquals(0L, stateHandler.getStateModel(TrimSettings.class).getStartTime());
    assertEquals(-1L, stateHandler.getStateModel(TrimSettings.class).getEndTime());
    // Redo applies the second save again, which brings back the 4 s start.
    history.redo(0);
    assertEquals(4 * SECOND, trim.getStartTime());
  }
}
