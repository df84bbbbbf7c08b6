// Stand-in for CameraX's PreviewView (androidx.camera, not served on Maven Central): shows the preview stream. With
// no camera device here, a streaming preview shows a plain frame (dark blue) and a stopped one stays black.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    private boolean streaming;
    private final Preview.SurfaceProvider surfaceProvider = streaming -> post(() -> {
        this.streaming = streaming;
        setBackgroundColor(streaming ? Color.rgb(20, 40, 90) : Color.BLACK);
    });

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * CameraX's PreviewView has no such getter; it reports stream state through
     * getPreviewStreamState().
     */
    public boolean isStreaming() {
        return streaming;
    }
}
