/*
 * Declares adding and removing list change listeners on an implementing source.
 */
package ly.img.android.pesdk.utils;

public interface Observable {
    void addCallback(DataSourceArrayList.ListChangeListener tListChangeListener);

    void removeCallback(DataSourceArrayList.ListChangeListener tListChangeListener);
}
