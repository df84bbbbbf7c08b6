/*
 * Composite color picker that inflates a layout holding a hue slider, an alpha slider and a
 * saturation/brightness field, and registers itself as the listener of all three. HueView and
 * SelectView cast their listener back to this class to reach selectView and alphaView directly.
 * They then call notifySelection, which merges the alpha selection with the RGB of the select
 * view's color and reports it to the external listener.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

public class ColorPickerView extends LinearLayout implements HueView.HueListener, AlphaView.AlphaListener, SelectView.SelectListener {

    @NonNull
    public final HueView hueView;
    @NonNull
    public final AlphaView alphaView;
    @NonNull
    public final SelectView selectView;
    @Nullable
    public ColorPickerListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The inflated layout must contain the three ids below with matching view types; otherwise
        // the NonNull fields end up null or the casts fail.
        inflate(context, R.layout.imgly_widget_color_picker, this);

        hueView = findViewById(R.id.color_picker_hue);
        alphaView = findViewById(R.id.color_picker_alpha);
        selectView = findViewById(R.id.color_picker_select);

        hueView.setListener(this);
        alphaView.setListener(this);
        selectView.setListener(this);
    }

    public final void notifySelection() {
        if (listener != null) {
            // Takes alpha only from the alpha slider and the red, green and blue channels from the
            // select view. Any alpha in the select view's color is therefore ignored.
            int color = Color.argb(
                    alphaView.getAlphaSelection(),
                    Color.red(selectView.getColorSelection()),
                    Color.green(selectView.getColorSelection()),
                    Color.blue(selectView.getColorSelection())
            );
            listener.onColorPickerSelection(color);
        }
    }

    public void setListener(@Nullable ColorPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Pushes an external color into all three child views. The hue goes in through
     * setHueSelection, which does not update the select view itself, so setColor supplies the full
     * HSV there. The external listener is not called from here.
     */
    public void setSelectedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float h = hsv[0];
        hueView.setHueSelection(h);
        selectView.setColor(color);
        alphaView.setColor(color);
        alphaView.updateAlpha(Color.alpha(color), false);
    }

    public interface ColorPickerListener {
        void onColorPickerSelection(int color);
    }
}
