/*
 * Factory hook that creates the use-case config factory X0 for the given context.
 */
package androidx.camera.camera2;

import android.content.Context;

import androidx.camera.camera2.internal.X0;
import androidx.camera.core.impl.UseCaseConfigFactory;

public final class c implements UseCaseConfigFactory.b {
    @Override
    public final X0 a(Context context) {
        return new X0(context);
    }
}
