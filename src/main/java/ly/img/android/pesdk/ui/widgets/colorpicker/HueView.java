/*
 * Vertical hue slider built on AbstractSliderView. The top of the track maps to hue 360 and the
 * bottom to hue 0. A drag updates the hue and, when a listener is set, writes the hue into the
 * picker's SelectView. It then refreshes the alpha view and tells the picker to report the new
 * color. Redraws use invalidate on the UI thread and postInvalidate elsewhere.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.ThreadUtils;

public class HueView extends AbstractSliderView {
    @NonNull
    public final Paint paint2;
    public LinearGradient hueGradient;
    public float hue = 0F;
    @Nullable
    public HueListener listener;

    public HueView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.paint2 = new Paint();
        setWillNotDraw(false);
    }

    @Override
    public final void onPositionChanged(float position) {
        // Inverts the slider position into a hue. Example: position 0.25 gives 360 - 90 = 270.
        updateHue(360F - position * 360F, true);
    }

    public final void updateHue(float hue, boolean interactiveChange) {
        this.hue = hue;
        // invalidate is only allowed on the UI thread; postInvalidate queues the redraw from any
        // other thread.
        if (ThreadUtils.thisIsUiThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
        // Only interactive changes propagate, so setHueSelection updates this slider alone. The
        // listener must be a ColorPickerView, because it is cast to one here.
        if (listener != null && interactiveChange) {
            // Pass the new hue on to the picker's select view
            SelectView selectView = ((ColorPickerView) listener).selectView;
            selectView.hue = this.hue;
            selectView.updateGradients();
            SelectView.SelectListener selectListener = selectView.listener;
            if (selectListener != null) {
                int colorSelection = selectView.getColorSelection();
                ColorPickerView view = (ColorPickerView) selectListener;
                // The alpha view gets the new opaque color before notifySelection reads the
                // selections.
                view.alphaView.setColor(colorSelection);
                view.notifySelection();
            }
            if (ThreadUtils.thisIsUiThread()) {
                selectView.invalidate();
                return;
            }
            selectView.postInvalidate();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int size = 360;
        // There are 361 entries so that both ends, hue 360 and hue 0, get their own stop. Stop i
        // is at i/360 with hue 360 - i, matching onPositionChanged.
        int[] hueColors = new int[size + 1];
        float[] hueStops = new float[hueColors.length];
        for (int i = 0; i <= size; i += 1) {
            hueStops[i] = ((float) i) / size;
            hueColors[i] = Color.HSVToColor(new float[]{360 - i, 1F, 1F});
        }
        // The gradient's start x is trackRect.left and start y is trackRect.top; because x0 equals
        // x1, only the y values decide the direction.
        hueGradient = new LinearGradient(trackRect.left, trackRect.top, trackRect.left, trackRect.bottom, hueColors, hueStops, Shader.TileMode.CLAMP);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Resets contentRect to the full view bounds. The track is drawn from trackRect, which
        // onSizeChanged computed and this line does not touch.
        contentRect.set(0, 0, getWidth(), getHeight());
        paint2.setShader(hueGradient);
        float r = 2F * density;
        canvas.drawRoundRect(trackRect, r, r, paint2);
        // The inverse of onPositionChanged: hue 270 gives (360 - 270) / 360 = 0.25.
        drawThumb(canvas, (360F - hue) / 360F);
    }

    public void setHueSelection(float hue) {
        updateHue(hue, false);
    }

    public void setListener(@Nullable HueListener listener) {
        this.listener = listener;
    }

    public interface HueListener {
    }
}
