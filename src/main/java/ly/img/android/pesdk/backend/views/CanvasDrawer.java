/*
 * Contract for something that paints onto a Canvas only when shouldDraw allows it.
 */
package ly.img.android.pesdk.backend.views;

import android.graphics.Canvas;

import org.jetbrains.annotations.NotNull;

public interface CanvasDrawer {
  boolean shouldDraw();

  void draw(@NotNull Canvas canvas);
}
