/*
 * Saturation/brightness field of the color picker. Saturation runs left to right from 0 to 1. The
 * brightness field runs top to bottom from 0 to 1, and the HSV value is 1 minus it. Two gradients
 * for the current hue are stacked to paint the field, and a ring thumb marks the selection.
 * Touches set both values, push the resulting color into the picker's alpha view and trigger the
 * picker's notifySelection. setColor and a hue change from HueView call updateGradients to rebuild
 * the gradients.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.utils.BitmapPool;
import ly.img.android.pesdk.utils.ThreadUtils;

public class SelectView extends View {

    @NonNull
    public final RectF selectionRect;
    /**
     * Hue in degrees, written directly by HueView.updateHue as well as by setColor.
     */
    public float hue = 0F;
    @NonNull
    public final Paint paint;
    public final float density;
    public float saturation = 0F;
    /**
     * Stored inverted: 0 means full HSV value at the top edge and 1 means black at the bottom.
     */
    public float brightness = 0F;
    @Nullable
    public SelectListener listener;

    @NonNull
    public final RectF contentRect = new RectF();
    public Bitmap thumbBitmap;
    public LinearGradient brightnessGradient;
    public LinearGradient saturationGradient;


    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.paint = new Paint();
        this.selectionRect = new RectF();
        this.density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    /**
     * The gradients size themselves from contentRect, which stays empty until onSizeChanged, so
     * they must be rebuilt after layout. onSizeChanged does this itself.
     */
    public final void updateGradients() {
        // Vertical overlay that runs from transparent at the top to opaque black at the bottom,
        // darkening the field as brightness grows.
        int[] brightnessColors = new int[]{
                Color.HSVToColor(0, new float[]{hue, 1F, 1F}),
                Color.HSVToColor(0xff, new float[]{hue, 1F, 0F})
        };

        // Horizontal base that runs from white (saturation 0) to the full-strength hue (saturation
        // 1).
        int[] saturationColors = new int[]{
                Color.HSVToColor(0xff, new float[]{hue, 0F, 1F}),
                Color.HSVToColor(0xff, new float[]{hue, 1F, 1F}),
        };

        brightnessGradient = new LinearGradient(0, 0, 0, contentRect.height(),
                brightnessColors, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
        saturationGradient = new LinearGradient(0, 0, contentRect.width(), 0,
                saturationColors, new float[]{0F, 1F}, Shader.TileMode.CLAMP);
    }

    public int getColorSelection() {
        // Example: hue 120, saturation 1, brightness 0.25 gives HSV (120, 1, 0.75), a fully
        // saturated green at 75% value, always opaque.
        return Color.HSVToColor(new float[]{hue, saturation, 1 - brightness});
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(saturationGradient);

        float r = 2F * density;

        // The saturation layer is drawn first and the brightness layer over it; the reverse order
        // would hide the darkening.
        canvas.drawRoundRect(selectionRect, r, r, paint);
        paint.setShader(brightnessGradient);
        canvas.drawRoundRect(selectionRect, r, r, paint);

        float x = saturation;
        float y = brightness;

        if (thumbBitmap != null) {
            // Centers the ring on the point (saturation, brightness) scaled into selectionRect.
            float left = selectionRect.left + x * selectionRect.width() - thumbBitmap.getWidth() / 2F;
            float top = selectionRect.top + y * selectionRect.height() - thumbBitmap.getHeight() / 2F;
            canvas.drawBitmap(thumbBitmap, left, top, paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = w - getPaddingRight();
        float bottom = h - getPaddingBottom();
        contentRect.set(left, top, right, bottom);

        selectionRect.set(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);

        float r = 3F * density;
        float dy = 2F * density;
        // The ring has a 9dp radius plus an r margin on each side for the shadow. The height adds
        // 2·dy for its offset, so density 1 gives a 24 × 28 px bitmap.
        float radius = 9F * density;
        float bitmapW = 2F * (r + radius);
        float bitmapH = dy * 2F + bitmapW;

        Paint thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStrokeWidth(dy);
        thumbPaint.setShadowLayer(r, 0, dy, 0x7f000000);
        float cy = bitmapH / 2F;
        // This local MultiRect shadows the selectionRect field. It only bounds the oval inside the
        // thumb bitmap and is recycled after drawing.
        MultiRect selectionRect = MultiRect.obtainWithBounds(r, cy - radius,
                bitmapW - r, cy + radius);
        thumbBitmap = BitmapPool.instance.obtainBitmap((int) Math.ceil(bitmapW), (int) Math.ceil(bitmapH));
        thumbBitmap.eraseColor(Color.TRANSPARENT);
        new Canvas(thumbBitmap).drawOval(selectionRect, thumbPaint);
        selectionRect.recycle();

        updateGradients();
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {

        // Both axes map linearly into selectionRect and are clamped to 0..1. Example: left 0,
        // width 200, x 50 gives saturation 0.25.
        float saturation = (event.getX() - selectionRect.left) / selectionRect.width();
        float brightness = (event.getY() - selectionRect.top) / selectionRect.height();

        if (saturation < 0) {
            saturation = 0;
        } else if (saturation > 1) {
            saturation = 1;
        }

        if (brightness < 0) {
            brightness = 0;
        } else if (brightness > 1) {
            brightness = 1;
        }

        this.saturation = saturation;
        this.brightness = brightness;

        // The listener must be a ColorPickerView, which is cast here. The alpha view is refreshed
        // before notifySelection reads it.
        if (listener != null) {
            int colorSelection = getColorSelection();
            ColorPickerView view = (ColorPickerView) listener;
            view.alphaView.setColor(colorSelection);
            view.notifySelection();
        }

        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
        return true;
    }

    /**
     * Converts an ARGB color to HSV, keeping saturation and storing the value inverted. Example:
     * value 0.8 gives brightness 0.2. The listener is not notified.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        saturation = hsv[1];
        brightness = 1 - hsv[2];
        hue = hsv[0];
        updateGradients();
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setListener(@Nullable SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
    }
}
