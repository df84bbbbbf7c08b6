/*
 * Declares one drawing method that takes a Canvas, a maximum shape size, a draw rectangle, an
 * @ColorInt color and a d passed as the random parameter.
 */
package ly.img.android.pesdk.backend.text_design.model.background;

import android.graphics.Canvas;

import androidx.annotation.ColorInt;

import org.jetbrains.annotations.NotNull;

public interface a {
  void a(@NotNull Canvas canvas,
   @NotNull final ly.img.android.pesdk.backend.text_design.model.a maxShapeSize,
   @NotNull ly.img.android.pesdk.backend.model.chunk.b drawRect,
   @ColorInt int color,
   @NotNull final ly.img.android.pesdk.backend.random.d random);
}
