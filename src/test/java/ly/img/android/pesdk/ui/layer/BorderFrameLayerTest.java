/*
 * Places a BorderFrameLayer at a known centre and size and hit-tests points against it. The
 * frame's edges are worked out from getWidth and getHeight around the centre (x, y). Points 3 px
 * inside three corners must return that corner's handle, and the centre point must return null.
 */
package ly.img.android.pesdk.ui.layer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ly.img.android.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The selection frame a sticker layer draws: a touch on a corner finds that corner's handle (the layer then
 * resizes), a touch inside the frame finds no handle.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderFrameLayerTest {

  @Test
  public void cornerTouchFindsItsHandle() {
    SdkUtils.context = RuntimeEnvironment.getApplication();
    // setBaseWidth and setSize together set the frame's dimensions; the test never assumes their
    // numbers and reads getWidth and getHeight instead.
    BorderFrameLayer frame = new BorderFrameLayer();
    frame.setBaseWidth(300f);
    frame.setSize(200f);
    frame.setX(500f);
    frame.setY(400f);

    // The frame is centred on (x, y).
    float left = 500f - frame.getWidth() / 2f;
    // Example: if getHeight were 100, the top edge would be 400 - 50 = 350.
    float top = 400f - frame.getHeight() / 2f;
    float right = 500f + frame.getWidth() / 2f;
    float bottom = 400f + frame.getHeight() / 2f;

    // Each corner point sits 3 px inside its corner, toward the centre, so it lies within the
    // frame and on that corner's handle; findElementAt must return that exact handle object.
    assertSame(frame.getTopLeft(), frame.findElementAt(new float[]{left + 3f, top + 3f}));
    assertSame(frame.getBottomRight(), frame.findElementAt(new float[]{right - 3f, bottom - 3f}));
    assertSame(frame.getTopRight(), frame.findElementAt(new float[]{right - 3f, top + 3f}));
    // The exact centre is inside the frame but away from all handles, so no element is found.
    assertNull(frame.findElementAt(new float[]{500f, 400f}));
  }
}
