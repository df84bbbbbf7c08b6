/*
 * Factory hook that creates the camera2 implementation w by passing the context, core config,
 * camera selector and timeout straight to its constructor.
 */
package androidx.camera.camera2;

import android.content.Context;

import androidx.camera.camera2.internal.w;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.z;
import androidx.camera.core.t;

public final class a implements z.a {
    @Override
    public final w a(Context context, androidx.camera.core.impl.c config, t selector, long timeout) throws InitializationException {
        return new w(context, config, selector, timeout);
    }
}
