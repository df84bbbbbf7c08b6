/*
 * Declares a single no-argument reset method for implementers to define.
 */
package ly.img.android.pesdk.backend.model.chunk;

public interface Resettable {
    void reset();
}
