// Stand-in for CameraX's Preview (androidx.camera, not served on Maven Central): streams the camera to the surface
// provider it is given while it is bound. There is no camera device here; the provider is told when the stream
// starts and stops.
package androidx.camera.core;

import androidx.annotation.Nullable;

public final class Preview extends UseCase {
    /**
     * CameraX's provider answers onSurfaceRequested with a surface; this one only hears whether
     * the stream runs.
     */
    public interface SurfaceProvider {
        void onStreaming(boolean streaming);
    }

    @Nullable
    private SurfaceProvider surfaceProvider;
    private boolean bound;

    private Preview() {
    }

    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        if (this.surfaceProvider != null && bound) {
            this.surfaceProvider.onStreaming(false);
        }
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null && bound) {
            surfaceProvider.onStreaming(true);
        }
    }

    @Override
    void onBound(boolean bound) {
        this.bound = bound;
        if (surfaceProvider != null) {
            surfaceProvider.onStreaming(bound);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
