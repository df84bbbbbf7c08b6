/*
 * Listener interface whose single onChange method receives an int index.
 */
package ly.img.android.acs;

public interface IndexListener {
    void onChange(int index);
}
