package ly.img.android.pesdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list that tells its {@link ListChangeListener}s about every change, e.g. to keep a list view
 * in step with a settings list.
 */
public class DataSourceArrayList<T> extends ArrayList<T> implements Parcelable {

  /**
   * Told about changes of the list; every method does nothing unless overridden.
   */
  public interface ListChangeListener {
    default void listInvalid(List<?> data) {
    }

    default void listItemAdded(List<?> data, int index) {
    }

    default void listItemsAdded(List<?> data, int from, int to) {
    }

    default void listItemChanged(List<?> data, int index) {
    }

    default void beforeListItemRemoved(List<?> data, int index) {
    }

    default void listItemRemoved(List<?> data, int index) {
    }

    default void beforeListItemsRemoved(List<?> data, int from, int to) {
    }

    default void listItemsRemoved(List<?> data, int from, int to) {
    }
  }

  private final CopyOnWriteArrayList<ListChangeListener> callbacks = new CopyOnWriteArrayList<>();
  private final ReentrantLock lock;

  public DataSourceArrayList() {
    super();
    lock = null;
  }

  public DataSourceArrayList(int initialCapacity) {
    super(initialCapacity);
    lock = null;
  }

  public DataSourceArrayList(Collection<? extends T> c) {
    super(c);
    lock = null;
  }

  /**
   * @param threadSafe true for a list that is read and changed from several threads under
   *                   {@link #lock()}.
   */
  public DataSourceArrayList(boolean threadSafe) {
    super();
    lock = threadSafe ? new ReentrantLock(true) : null;
  }

  @SuppressWarnings("unchecked")
  public DataSourceArrayList(Parcel parcel) {
    super();
    lock = null;
    int size = parcel.readInt();
    for (int i = 0; i < size; i++) {
      super.add((T) parcel.readValue(getClass().getClassLoader()));
    }
  }

  public void lock() {
    if (lock != null) {
      lock.lock();
    }
  }

  public void unlock() {
    if (lock != null) {
      lock.unlock();
    }
  }

  public void addCallback(ListChangeListener callback) {
    if (!callbacks.contains(callback)) {
      callbacks.add(callback);
    }
  }

  public void removeCallback(ListChangeListener callback) {
    callbacks.remove(callback);
  }

  /**
   * Replaces the whole content with [list].
   */
  public void set(List<? extends T> list) {
    super.clear();
    super.addAll(list);
    for (ListChangeListener callback : callbacks) {
      callback.listInvalid(this);
    }
  }

  /**
   * Tells the listeners that the item at [index] changed inside.
   */
  public void invalidateItem(int index) {
    for (ListChangeListener callback : callbacks) {
      callback.listItemChanged(this, index);
    }
  }

  @Override
  public boolean add(T element) {
    boolean added = super.add(element);
    int index = size() - 1;
    for (ListChangeListener callback : callbacks) {
      callback.listItemAdded(this, index);
    }
    return added;
  }

  @Override
  public void add(int index, T element) {
    super.add(index, element);
    for (ListChangeListener callback : callbacks) {
      callback.listItemAdded(this, index);
    }
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    int from = size();
    boolean added = super.addAll(c);
    if (added) {
      for (ListChangeListener callback : callbacks) {
        callback.listItemsAdded(this, from, size());
      }
    }
    return added;
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> c) {
    boolean added = super.addAll(index, c);
    if (added) {
      for (ListChangeListener callback : callbacks) {
        callback.listItemsAdded(this, index, index + c.size());
      }
    }
    return added;
  }

  @Override
  public T set(int index, T element) {
    T old = super.set(index, element);
    for (ListChangeListener callback : callbacks) {
      callback.listItemChanged(this, index);
    }
    return old;
  }

  @Override
  public T remove(int index) {
    for (ListChangeListener callback : callbacks) {
      callback.beforeListItemRemoved(this, index);
    }
    T old = super.remove(index);
    for (ListChangeListener callback : callbacks) {
      callback.listItemRemoved(this, index);
    }
    return old;
  }

  @Override
  public boolean remove(Object o) {
    int index = indexOf(o);
    if (index < 0) {
      return false;
    }
    remove(index);
    return true;
  }

  @Override
  public void clear() {
    int size = size();
    for (ListChangeListener callback : callbacks) {
      callback.beforeListItemsRemoved(this, 0, size);
    }
    super.clear();
    for (ListChangeListener callback : callbacks) {
      callback.listItemsRemoved(this, 0, size);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(size());
    for (T item : this) {
      dest.writeValue(item);
    }
  }

  public static final Creator<DataSourceArrayList> CREATOR = new Creator<DataSourceArrayList>() {
    @Override
    public DataSourceArrayList createFromParcel(Parcel source) {
      return new DataSourceArrayList(source);
    }

    @Override
    public DataSourceArrayList[] newArray(int size) {
      return new DataSourceArrayList[size];
    }
  };

  /**
   * Reads a list written with {@link Parcel#writeList}, each value by the given class loader.
   */
  public static <T> DataSourceArrayList<T> createTypedDataSourceArrayList(Parcel parcel, ClassLoader loader) {
    DataSourceArrayList<T> list = new DataSourceArrayList<>();
    parcel.readList(list, loader);
    return list;
  }

  /**
   * An element that knows its neighbours in the list.
   */
  public interface LinkedElement<T> {
    T getPrevious();

    void setPrevious(T previous);

    T getNext();

    void setNext(T next);
  }
}
