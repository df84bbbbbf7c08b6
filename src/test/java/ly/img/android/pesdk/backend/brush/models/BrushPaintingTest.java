/*
 * Exercises one painting through its whole lifecycle. Strokes are started, filled with points and
 * then finished or discarded. A save state is taken and later restored, and the painting is
 * written to a parcel and read back. Each step depends on the state the previous one left.
 */
package ly.img.android.pesdk.backend.brush.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brush tool's stroke model: strokes, a short stroke discarded, undo state, parcelling. */
@RunWith(RobolectricTestRunner.class)
public class BrushPaintingTest {

  @Test
  public void strokesAreKeptUndoneAndParcelled() {
    Painting painting = new Painting();
    Brush brush = new Brush(Color.RED, 0.05, 0.8);

    painting.startPaintChunk(brush);
    for (int i = 0; i < 30; i++) {
      // Thirty points (i, 2i) are stored flat as x,y pairs, giving 60 floats.
      painting.addPoint(i, i * 2);
    }
    assertTrue(painting.finishChunk());
    // The save state is taken while exactly one stroke exists, and it is what revertState restores
    // later.
    Painting.PaintingChunkList afterFirst = painting.createSaveState();

    // A tap-like second stroke (few points) can be discarded; the first stays.
    painting.startPaintChunk(brush);
    painting.addPoint(5, 5);
    assertTrue(painting.discardChunk());
    assertEquals(1, painting.chunks.size());
    assertEquals(60, painting.chunks.get(0).points.size);
    // Index 58 is the x of the 30th point, which is i = 29.
    assertEquals(29f, painting.chunks.get(0).points.data[58], 0f);

    painting.startPaintChunk(brush);
    painting.addPoint(1, 1);
    painting.finishChunk();
    // A one-point stroke that is finished is kept, unlike the discarded one.
    assertEquals(2, painting.chunks.size());
    // Undo puts the saved strokes back.
    painting.revertState(afterFirst);
    assertEquals(1, painting.chunks.size());
    // With no stroke open there is nothing to discard, so the call returns false.
    assertFalse(painting.discardChunk());

    Parcel parcel = Parcel.obtain();
    painting.writeToParcel(parcel, 0);
    // The position is rewound so CREATOR reads from the start of what was written.
    parcel.setDataPosition(0);
    Painting restored = Painting.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // The list compares strokes by identity (history); the stroke itself by its points.
    assertEquals(1, restored.chunks.size());
    assertEquals(painting.chunks.get(0), restored.chunks.get(0));
    assertEquals(Color.RED, restored.chunks.get(0).brush.color);
  }
}
