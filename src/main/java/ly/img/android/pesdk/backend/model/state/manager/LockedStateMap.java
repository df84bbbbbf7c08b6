/*
 * Pairs a read-write lock with an insertion-ordered map from event name to listener lists; nothing
 * here takes the lock around map access.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

public final class LockedStateMap {
    @NotNull
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    @NotNull
    public final LinkedHashMap<String, java.util.List<StateChangeListener>> map = new LinkedHashMap<>();

    public LockedStateMap() {
        new LinkedHashMap<>();
    }
}
