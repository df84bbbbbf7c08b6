/*
 * A LinearLayout with one helper that changes its layout height and applies the params again.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A panel that opens and closes by its height: {@link ExpandAnimation} and {@link CollapseAnimation}
 * set the height frame by frame.
 */
public class ExpandableView extends LinearLayout {

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the layout height (in pixels, or a LayoutParams constant such as WRAP_CONTENT). */
    public void setHeight(int height) {
        // Call only once the view has layout params; before that getLayoutParams returns null and
        // the next line would throw.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // Setting the params again, rather than only editing them, requests a new layout, so the
        // new height takes effect.
        setLayoutParams(params);
    }
}
