/*
 * Factory hook that builds S0 from a context, a value and a set; a CameraUnavailableException
 * thrown during construction is rethrown wrapped in InitializationException, so callers deal with
 * one failure type.
 */
package androidx.camera.camera2;

import android.content.Context;

import androidx.camera.camera2.internal.S0;
import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.y;

import java.util.Set;

public final class b implements y.a {
    @Override
    public final S0 a(Context context, Object value, Set set) throws InitializationException {
        try {
            return new S0(context, value, set);
        } catch (CameraUnavailableException e) {
            throw new InitializationException(e);
        }
    }
}
