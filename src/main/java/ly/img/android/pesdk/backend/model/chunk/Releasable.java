package ly.img.android.pesdk.backend.model.chunk;

import java.io.Closeable;

/**
 * Like a Closable but has more memory recycle behaivior.
 */
public interface Releasable extends Closeable {
    /**
     * Frees held memory; unlike close() it declares no IOException.
     */
    void release();
}
