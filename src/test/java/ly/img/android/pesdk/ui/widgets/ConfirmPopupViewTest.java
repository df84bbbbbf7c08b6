/*
 * Shows two confirm popups in one root and checks that each answer reaches its listener and
 * removes the popup from the root. The first is confirmed with the agree button and the second is
 * dismissed by a tap on its background, so the shared answers list must end as true, then false.
 */
package ly.img.android.pesdk.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrolio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's confirm dialog (close with changes): it is shown in the root view with the given text; "yes"
 * reports true, "no" and a tap beside it report false; either way it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPopupViewTest {

  @Test
  public void answersReachTheListenerAndCloseTheDialog() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    List<Boolean> answers = new ArrayList<>();

    ConfirmPopupView popup = new ConfirmPopupView(activity);
    // The listener is a Kotlin function type, so the lambda must return Unit.INSTANCE.
    popup.setConfirmListener(value -> { answers.add(value); return kotlin.Unit.INSTANCE; });
    // The popup adds itself to root, where it is found by the dialog id.
    popup.showDialog(root, null, "Discard changes?", null, null);
    assertSame(popup, root.findViewById(R.id.confirmCancelDialogId));
    assertEquals("Discard changes?", ((TextView) popup.findViewById(R.id.contentText)).getText().toString());
    popup.findViewById(R.id.agreeButton).performClick();
    assertNull(root.findViewById(R.id.confirmCancelDialogId));

    ConfirmPopupView second = new ConfirmPopupView(activity);
    second.setConfirmListener(value -> { answers.add(value); return kotlin.Unit.INSTANCE; });
    // All text arguments are null, since only the dismissal is checked here.
    second.showDialog(root, null, null, null, null);
    second.findViewById(R.id.notificationBackground).performClick();
    assertNull(root.findViewById(R.id.confirmCancelDialogId));

    assertEquals(List.of(true, false), answers);
  }
}
