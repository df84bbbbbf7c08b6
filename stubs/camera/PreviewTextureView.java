// Stand-in for the Honeywell SwiftDecoder SDK's camera preview surface (proprietary, not served).
package camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class PreviewTextureView extends TextureView {
    public PreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
