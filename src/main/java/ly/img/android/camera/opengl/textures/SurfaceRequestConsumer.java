package ly.img.android.camera.opengl.textures;

import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;

/**
 * Consumes a surface request result without acting on it.
 */
public final class SurfaceRequestConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        // The result is only checked for its type and otherwise ignored.
        SurfaceRequest.b result = (SurfaceRequest.b) obj;
    }
}
