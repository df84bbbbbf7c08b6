/*
 * Draws a horizontal slider and turns touches into a value between low and high. The position is
 * kept as percentageProgress, a fraction from 0 to 1; valueToNormalized maps real values to that
 * fraction, valueToPosition maps the fraction to an x pixel, and updateValueFromTouch maps a touch
 * x back to the fraction. When snapValue is set, a dead zone of snapThreshold pixels around the
 * snap point makes touches there land exactly on it. onTouchEvent follows one active pointer, and
 * the listener hears the value on each move of a thumb drag and on release.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import com.alrolio.android.R;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView;

import org.jetbrains.annotations.Nullable;

public class SeekSlider extends ImgLyUIView {
  /**
   * Reused for every rectangle drawn in onDraw, so drawing allocates no new rectangle.
   */
  public final RectF trackRect = new RectF();
  /**
   * Value range, read from attributes with defaults -100 and 100; getValue and valueToNormalized
   * both scale by high minus low.
   */
  public float low;
  public float high;
  /**
   * The snap dead zone is ten times density pixels on each side of the snap point.
   */
  public final int snapThreshold = (int) Math.round(10 * density);
  public static final int DEFAULT_COLOR = Color.argb(255, 51, 181, 229);
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Bitmap thumbBitmap;
  public final Bitmap thumbPressedBitmap;
  /**
   * Normalized thumb position; touch updates keep it in 0 to 1, but setPercentageProgress stores
   * any float as given.
   */
  public float percentageProgress = 0f;
  public boolean isThumbTouched;
  public final int activeTrackColor;
  public final int trackColor;
  public final float thumbHalfWidth;
  public final float thumbHalfHeight;
  public final float trackHeight;
  public boolean isTracking;
  /**
   * Starts at 255 and is replaced by a real pointer id on ACTION_DOWN, before any value is read
   * from a touch.
   */
  public int activePointerId = 255;
  public float touchStartX;
  /**
   * Equal to half the thumb width, so a thumb centred at either end of the track stays inside the
   * view.
   */
  public final float edgePadding;
  public final int touchSlop;
  /**
   * Null selects the plain linear mapping; any value switches position, touch and drawing into
   * snap mode.
   */
  public Float snapValue = null;
  /**
   * In the same units as low and high; onDraw colors the active track from this point to the
   * thumb.
   */
  public float neutralStartPoint = 0;
  public OnSeekChangeListener listener;

  public SeekSlider(final Context context, final AttributeSet attrs) {
    super(context, attrs, 0);
    // Attribute indices read below: 0 high, 1 low, 2 track color, 3 active track color, 4 thumb
    // drawable; recycle must come only after the last read.
    final TypedArray array = context.obtainStyledAttributes(attrs, ly.img.android.pesdk.ui.StyleableAttributes.groupAttrIds, 0, 0);
    ImageSource thumbImageSource = ImageSource.create(array.getResourceId(4, R.drawable.imgly_slider_thumb));
    // One source yields a normal and a pressed bitmap; the normal one also fixes the thumb half
    // sizes and the measured height.
    thumbBitmap = thumbImageSource.getBitmap(new ly.img.android.pesdk.backend.model.constant.DrawableState(new int[]{android.R.attr.state_enabled}));
    thumbPressedBitmap = thumbImageSource.getBitmap(new ly.img.android.pesdk.backend.model.constant.DrawableState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}));

    low = array.getFloat(1, -100f);
    high = array.getFloat(0, 100f);
    trackColor = array.getColor(2, Color.GRAY);
    activeTrackColor = array.getColor(3, DEFAULT_COLOR);
    array.recycle();

    thumbHalfWidth = thumbBitmap.getWidth() * 0.5f;
    thumbHalfHeight = thumbBitmap.getHeight() * 0.5f;
    trackHeight = density * 2f;
    edgePadding = thumbHalfWidth;
    setFocusable(true);
    setFocusableInTouchMode(true);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    setLayerType(LAYER_TYPE_HARDWARE, null);
  }

  /**
   * Needs snapValue to be non-null, since the Float is unboxed for clamp; both callers check for
   * null first.
   */
  private float getNormalizedSnapValue() {
    return valueToNormalized(ly.img.android.pesdk.utils.MathUtils.clamp(snapValue, low, high));
  }

  private void setNormalizedValue(final float value) {
    // Only the lower bound is clamped here; the one caller, updateValueFromTouch, clamps to 1
    // itself.
    percentageProgress = Math.max(0, value);
    invalidate();
  }

  /**
   * Takes a normalized fraction, not a raw value, and returns an x pixel inside the padded track.
   * With view width 300 and edgePadding 20 the usable width is 260, so 0.5 maps linearly to 150.
   */
  public final int valueToPosition(final float value) {
    final int width = Math.round(getWidth() - edgePadding * 2);
    if (snapValue == null) {
      return (int) (value * width + edgePadding);
    } else {
      // Snap mode squeezes each side of the snap point into its part of the track minus
      // snapThreshold, leaving that gap on both sides. With width 260, snap at 0.5 and
      // snapThreshold 20, snapLocal is 130, and 1 maps to 280, 0.75 to 225, 0.5 to 150 and 0 to
      // 20.
      final float normalizedSnap = getNormalizedSnapValue();
      final float snapLocal = width * normalizedSnap;
      final float lw = value - normalizedSnap;
      if (lw > 0) {
        final float w = (width - snapLocal - snapThreshold) * (lw / (1 - normalizedSnap));
        return (int) (w + edgePadding + snapLocal + snapThreshold);
      } else if (lw < 0 && normalizedSnap > 0) {
        final float w = (snapLocal - snapThreshold) * (lw / normalizedSnap);
        return (int) (w + edgePadding + snapLocal - snapThreshold);
      } else {
        return (int) (snapLocal + edgePadding);
      }
    }
  }

  /**
   * Inverse of valueToPosition, reading x of the active pointer, so activePointerId must name a
   * pointer present in this event.
   */
  public final void updateValueFromTouch(final MotionEvent ev) {
    float normalizedValue;
    int pointerIndex = ev.findPointerIndex(activePointerId);
    float x = ev.getX(pointerIndex);
    float width = getWidth();
    // A view no wider than both paddings has no track to divide by, so the value becomes 0.
    if (width <= edgePadding * 2) {
      normalizedValue = 0;
    } else if (snapValue == null) {
      // linear:
      final float relW = (x - edgePadding) / Math.round(width - edgePadding * 2);
      normalizedValue = Math.min(1, Math.max(0, relW));
    } else {
      // snap:
      final float w = Math.round(width - edgePadding * 2);
      final float normalizedSnap = getNormalizedSnapValue();
      final float snapLocal = w * normalizedSnap;
      final float lw = x - edgePadding - snapLocal;
      // Touches within snapThreshold of the snap point land exactly on it; with the numbers above,
      // x 160 gives lw 10 and so 0.5.
      if (Math.abs(lw) < snapThreshold) {
        normalizedValue = normalizedSnap;
      } else {
        // Removing the dead zone before scaling makes this the inverse of valueToPosition: x 250
        // gives lw 100, ox 80 and 0.5 + 0.5 * 80 / 110, about 0.864, which valueToPosition turns
        // back into 250.
        final float ox = lw + (lw > 0 ? -snapThreshold : snapThreshold);
        final float invertFactor;
        if (ox > 0) {
          invertFactor = 1 - normalizedSnap;
          normalizedValue = normalizedSnap + invertFactor * (ox / (w - snapLocal - snapThreshold));
        } else {
          invertFactor = normalizedSnap;
          normalizedValue = normalizedSnap + invertFactor * (ox / (snapLocal - snapThreshold));
        }
        normalizedValue = Math.min(1, Math.max(0, normalizedValue));
      }
    }
    setNormalizedValue(normalizedValue);
  }

  /**
   * Clamps to the range, then scales to 0 to 1; with low -100 and high 100, 25 gives 0.625. An
   * empty range gives 0 instead of dividing by zero.
   */
  public final float valueToNormalized(float targetValue) {
    targetValue = ly.img.android.pesdk.utils.MathUtils.clamp(targetValue, low, high);
    return 0 == (high - low) ? 0 : (targetValue - low) / (high - low);
  }

  @Override
  public final void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    final float oneDP = 1 * density;
    // Every point goes through the same normalize and position steps, so all follow the snap
    // mapping; without a snap value the track splits at the zero point.
    int positionNeutralPoint = valueToPosition(valueToNormalized(neutralStartPoint));
    int positionZeroPoint = valueToPosition(valueToNormalized(0));
    int positionSnapPoint = snapValue == null ? positionZeroPoint : valueToPosition(valueToNormalized(snapValue));
    int positionLow = valueToPosition(valueToNormalized(low));
    int positionHigh = valueToPosition(valueToNormalized(high));

    RectF rect = trackRect;
    float top = (int) ((getHeight() - trackHeight) * 0.5f);
    // With a snap value, each track half stops one density pixel short of the snap point, leaving
    // a two pixel gap, unless the snap point is within two density pixels of the high end for the
    // left half or the low end for the right half.
    float right = positionSnapPoint - (snapValue == null || positionSnapPoint >= positionHigh - oneDP * 2 ? 0 : oneDP);
    float bottom = (int) ((getHeight() + trackHeight) * .5f);
    rect.set(edgePadding, top, right, bottom);
    final Paint paint = this.paint;
    paint.setColor(trackColor);
    canvas.drawRect(rect, paint);

    rect.set(positionSnapPoint + (snapValue == null || positionSnapPoint <= positionLow + oneDP * 2 ? 0 : oneDP),
        (int) ((getHeight() - trackHeight) * 0.5f),
        getWidth() - edgePadding,
        (int) ((getHeight() + trackHeight) * 0.5f));
    canvas.drawRect(rect, paint);

    // The active track spans from the neutral point to the thumb on whichever side the thumb lies,
    // with the same one pixel trim at the neutral end.
    if (positionNeutralPoint < valueToPosition(percentageProgress)) {
      rect.left = positionNeutralPoint + (snapValue == null || positionSnapPoint <= positionLow + oneDP * 2 ? 0 : oneDP);
      rect.right = valueToPosition(percentageProgress);
    } else {
      rect.right = positionNeutralPoint - (snapValue == null || positionSnapPoint >= positionHigh - oneDP * 2 ? 0 : oneDP);
      rect.left = valueToPosition(percentageProgress);
    }

    paint.setColor(activeTrackColor);
    canvas.drawRect(rect, paint);

    final float progressPosition = valueToPosition(percentageProgress);
    // The pressed bitmap shows while the thumb is touched; it is centred on the progress x and on
    // half the canvas height.
    final Bitmap bitmap = (isThumbTouched) ? thumbPressedBitmap : thumbBitmap;
    canvas.drawBitmap(bitmap, progressPosition - thumbHalfWidth, canvas.getHeight() * .5f - thumbHalfHeight, paint);
  }

  @Override
  public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // On API 29 and newer, strips as wide as the system gesture insets at both edges are excluded
    // from system gestures, so drags near the screen edges reach the slider.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      final View rootView = getRootView();
      WindowInsets insets = rootView.getRootWindowInsets();
      // Insets are null while the view is not attached to a window, and the exclusion is then
      // skipped for this layout pass.
      if (insets == null) {
        return;
      }
      Insets systemGestureInset = insets.getSystemGestureInsets();
      systemGestureLeftRect.set(0, 0, systemGestureInset.left, getHeight());
      systemGestureRightRect.set(getWidth() - systemGestureInset.right, 0, getWidth(), getHeight());
      // Cleared first so that repeated layout passes replace the two rects instead of adding more.
      gestureExclusionRects.clear();
      gestureExclusionRects.add(systemGestureLeftRect);
      gestureExclusionRects.add(systemGestureRightRect);
      setSystemGestureExclusionRects(gestureExclusionRects);
    }
  }

  public final Rect systemGestureLeftRect = new Rect();
  public final Rect systemGestureRightRect = new Rect();
  public final ArrayList<Rect> gestureExclusionRects = new ArrayList<Rect>();


  @Override
  public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    int width;
    final int mode = MeasureSpec.getMode(widthMeasureSpec);
    // With no width constraint the slider asks for 200 pixels; any other mode takes the given
    // size.
    if (mode == MeasureSpec.UNSPECIFIED) {
      width = 200;
    } else {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }

    int height;
    // The thumb height, lowered to the given size when there is one, so the view is never taller
    // than the thumb.
    height = thumbBitmap.getHeight();
    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
      height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
    }
    setMeasuredDimension(width, height);
  }

  @Override
  public final boolean onTouchEvent(final MotionEvent ev) {
    // A disabled slider consumes nothing and changes no value.
    if (!isEnabled()) {
      return false;
    }

    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Remember where the motion event started
        activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        touchStartX = ev.getX(pointerIndex);
        final float progressPosition = valueToPosition(percentageProgress);
        // A touch counts as on the thumb when within half the thumb width horizontally; its
        // vertical position is not checked.
        isThumbTouched = Math.abs(touchStartX - progressPosition) <= thumbHalfWidth;
        if (isThumbTouched) {
          setPressed(true);
          invalidate();
          isTracking = true;
          updateValueFromTouch(ev);
          if (getParent() != null) {
            // Keeps parents from taking the gesture once the thumb is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
          }
        } else {
          // Touches off the thumb go to the superclass, and its result decides whether later
          // events of this gesture arrive.
          return super.onTouchEvent(ev);
        }
        break;

      case MotionEvent.ACTION_MOVE:
        if (isThumbTouched) {
          if (isTracking) {
            updateValueFromTouch(ev);
          } else {
            // Reached while the thumb is touched but tracking is off; the value then follows only
            // after the pointer moves more than touchSlop from touchStartX.
            final int xPointerIndex = ev.findPointerIndex(activePointerId);
            final float x = ev.getX(xPointerIndex);
            if (Math.abs(x - touchStartX) > touchSlop) {
              setPressed(true);
              invalidate();
              isTracking = true;
              updateValueFromTouch(ev);
              if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
              }
            }
          }
          // Read once into a local; when a listener is set it gets the current value on every move
          // and the event is consumed here.
          final OnSeekChangeListener tempListener = listener;
          if (tempListener != null) {
            tempListener.onValueChanged(this, getValue());
            return true;
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        // A release always moves the value to the lift position; tracking is switched on only
        // around that update, and setPressed(false) runs only after a drag.
        if (isTracking) {
          updateValueFromTouch(ev);
          isTracking = false;
          setPressed(false);
        } else {
          isTracking = true;
          updateValueFromTouch(ev);
          isTracking = false;
        }
        isThumbTouched = false;
        invalidate();

        // On release the listener gets onValueChanged first, then onStartTrackingTouch.
        final OnSeekChangeListener tempListener = listener;
        if (tempListener != null) {
          tempListener.onValueChanged(this, getValue());
          tempListener.onStartTrackingTouch(this);
          return true;
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        // A cancel ends tracking without reading the event, so the value stays where the last move
        // left it.
        if (isTracking) {
          isTracking = false;
          setPressed(false);
        }
        invalidate();
        return true;

      case MotionEvent.ACTION_POINTER_UP:
        // The index of the lifted pointer sits in the pointer index bits of the action.
        final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(index);
        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
          final int newPointerIndex = index == 0 ? 1 : 0;
          // When the active pointer lifts, index 1 takes over if index 0 lifted, else index 0, and
          // touchStartX restarts there so the slop check measures from that finger.
          touchStartX = ev.getX(newPointerIndex);
          activePointerId = ev.getPointerId(newPointerIndex);
        }
        invalidate();
        break;

      case MotionEvent.ACTION_POINTER_DOWN:
        // A new finger makes the last pointer the active one and restarts touchStartX.
        final int pointerIndex2 = ev.getPointerCount() - 1;
        touchStartX = ev.getX(pointerIndex2);
        activePointerId = ev.getPointerId(pointerIndex2);
        invalidate();
        break;

      default:
        break;
    }
    return true;
  }

  public void setOnSeekBarChangeListener(final OnSeekChangeListener listener) {
    this.listener = listener;
  }

  /**
   * setMin and setMax neither redraw nor move percentageProgress, so the fraction stays and
   * getValue shifts: at 0.5 with range -100 to 100 the value is 0, after setMax(300) it is 100.
   */
  public void setMin(final float min) {
    this.low = min;
  }

  @SuppressWarnings("UnusedParameters")
  public void setSteps(final int steps) {
    // nothing to do
  }

  public float getMax() {
    return high;
  }

  public void setMax(final float max) {
    this.high = max;
  }

  /**
   * Reverse of valueToNormalized: 0.625 with low -100 and high 100 gives 25.
   */
  public float getValue() {
    return low + percentageProgress * (high - low);
  }

  public void setValue(final float value) {
    percentageProgress = valueToNormalized(value);
    invalidate();
  }

  public interface OnSeekChangeListener {
    void onValueChanged(SeekSlider slider, float value);

    void onStartTrackingTouch(SeekSlider slider);
  }

  public float getPercentageProgress() {
    return percentageProgress;
  }

  /**
   * Stores the fraction unclamped and without a redraw.
   */
  public void setPercentageProgress(float percentageProgress) {
    this.percentageProgress = percentageProgress;
  }

  public float getMin() {
    return low;
  }

  @Nullable
  public Float getSnapValue() {
    return snapValue;
  }

  /**
   * Takes effect on the next draw or touch, as nothing is redrawn here; null returns to the linear
   * mapping.
   */
  public void setSnapValue(@Nullable Float snapValue) {
    this.snapValue = snapValue;
  }

  public float getNeutralStartPoint() {
    return neutralStartPoint;
  }

  /**
   * Given in value units; onDraw normalizes it, clamped to the range.
   */
  public void setNeutralStartPoint(float neutralStartPoint) {
    this.neutralStartPoint = neutralStartPoint;
  }
}
