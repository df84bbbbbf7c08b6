/*
 * Puts a set of views on hardware layers while an animation runs, then gives each view back its
 * own layer type. onAnimationStart saves each view's current type into the shared map before
 * switching it, and onAnimationEnd writes those saved types back. The types the constructor
 * records are only used if end runs without a start.
 */
package ly.img.android.pesdk.utils;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * on animation start switch the views to hardware layers, on animation end restore previous layer type of the views
 */
public final class LayerTypeRestorer implements Animator.AnimatorListener {
  /**
   * Keyed by view, so a view passed twice keeps only one entry.
   */
  @NonNull
  public final HashMap<View, Integer> layerTypes = new HashMap<>();

  public LayerTypeRestorer(@NonNull View primaryView, @NonNull View... restoreTypeList) {
    layerTypes.put(primaryView, primaryView.getLayerType());
    for (View view : restoreTypeList) {
      layerTypes.put(view, view.getLayerType());
    }
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    for (Map.Entry<View, Integer> update : layerTypes.entrySet()) {
      View view = update.getKey();
      update.setValue(view.getLayerType());
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    for (Map.Entry<View, Integer> update : layerTypes.entrySet()) {
      update.getKey().setLayerType(update.getValue(), null);
    }
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }
}
