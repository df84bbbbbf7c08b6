package androidx.camera.camera2.internal;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

public final class A implements io.sentry.i0.b, VideoSink {
    // Holds either an io.sentry.j0 or a VideoSource, depending on the interface in use.
    public final Object a;

    public A(Object target) {
        a = target;
    }

    /**
     * Valid only when the held object is an io.sentry.j0; otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public Object nextValue() {
        return ((io.sentry.j0) a).a.D();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoSource.b((VideoSource) a, frame);
    }
}
