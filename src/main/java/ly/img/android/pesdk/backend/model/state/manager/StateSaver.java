/*
 * createSaveState captures state as a T, and revertState restores state from such a snapshot.
 */
package ly.img.android.pesdk.backend.model.state.manager;

public interface StateSaver<T> {
    T createSaveState();

    void revertState(T saveState);
}
