/*
 * Contract a layer fulfils: visibility, size and canvas bounds, touch input and updates, a start
 * and stop lifecycle with a running check, selectability and a dirty check for redraws.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.TouchEventChunk;

public interface LayerContract {

  boolean isVisible();

  void setSize(int layerWidth, int layerHeight);

  void setBounds(@NonNull Rect canvasBounds);

  boolean onTouch(@NonNull TouchEventChunk touchEvent);

  void onUpdate(@NonNull TouchEventChunk touchEvent);

  void onStart();

  boolean isRunning();

  void onStop();

  boolean isSelectable();

  boolean isDirty();

}
