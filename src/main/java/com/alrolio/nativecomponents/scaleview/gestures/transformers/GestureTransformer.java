/*
 * Contract for objects that turn scale, scroll and fling gestures into changes on a view. Callers
 * report when each gesture begins, changes and ends. Each ending call receives an
 * AnimationListener or a DismissListener that reports when the follow-up animation finishes.
 * isAnimating and isScaled expose state that callers can check between gestures.
 */
package com.alrolio.nativecomponents.scaleview.gestures.transformers;

import android.view.View;

import com.alrolio.nativecomponents.scaleview.AnimationListener;
import com.alrolio.nativecomponents.scaleview.DismissListener;
import com.alrolio.nativecomponents.scaleview.utils.ScrollDirection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GestureTransformer {
    /**
     * scrollDirection is nullable, so implementations must handle a dismissal that has no
     * direction.
     */
    void dismiss(@Nullable ScrollDirection scrollDirection, @NotNull DismissListener listener);

    @Nullable
    View getView();

    boolean isAnimating();

    boolean isScaled();

    void onFlingEnd(@NotNull AnimationListener listener);

    void onScaleBegin(float x, float y);

    void onScaleChanged(float scale, float x, float y);

    void onScaleEnd(@NotNull AnimationListener listener);

    boolean onScroll(float x, float y);

    void onScrollEnd(@NotNull AnimationListener listener);

    void reset(@NotNull AnimationListener listener);

    void zoom(@NotNull AnimationListener listener);
}
