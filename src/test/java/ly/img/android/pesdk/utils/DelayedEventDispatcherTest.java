package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DelayedEventDispatcherTest {

  enum Trigger { FIRED }

  @Test
  public void aScheduleAfterADispatchFiresAgain() throws InterruptedException {
    DelayedEventDispatcher<Trigger> dispatcher = new DelayedEventDispatcher<>(Trigger.FIRED);
    int[] fired = {0};
    dispatcher.listeners.moveToEnd(event -> fired[0]++);

    for (int time = 1; time <= 2; time++) {
      dispatcher.schedule(1);
      Thread worker = dispatcher.worker;
      if (worker != null) worker.join();
      ShadowLooper.idleMainLooper();
      assertEquals(time, fired[0]);
    }
  }
}
