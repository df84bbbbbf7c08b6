/*
 * Defers one of two actions: case 0 stops tracking a surface value by removing it from both
 * collections of u's tracker y, and any other selector persists a collection through
 * PersistingScopeObserver.j.
 */
package androidx.camera.camera2.internal;

import androidx.camera.core.impl.r;

import com.stripe.stripeterminal.io.sentry.cache.PersistingScopeObserver;

import java.util.Collection;
import java.util.HashSet;

/**
 * Runnable that runs one of several tasks, chosen by {@code kind}, on {@code target} with {@code argument}.
 */
public final class m implements Runnable {

    public final Object argument;
    public final int kind;
    public final Object target;

    public m(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                u.a surfaceTracker = ((u) this.target).y;
                HashSet hashSet = surfaceTracker.a;
                r rVar = (r) this.argument;
                // HashSet.remove ignores a value that is not present, so removing one that was
                // already removed changes nothing in a.
                hashSet.remove(rVar);
                surfaceTracker.b.remove(rVar);
                break;
            default:
                PersistingScopeObserver.j((PersistingScopeObserver) this.target, (Collection) this.argument);
                break;
        }
    }
}
