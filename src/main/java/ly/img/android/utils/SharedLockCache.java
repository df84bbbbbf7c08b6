/*
 * Exposes one static reentrant lock and one static insertion-ordered map that any code may share.
 */
package ly.img.android.utils;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public final class SharedLockCache {
  @NotNull
  public static final ReentrantLock lock = new ReentrantLock();
  /**
   * Raw-typed, so entries are unchecked Objects.
   */
  @NotNull
  public static final LinkedHashMap cache = new LinkedHashMap<>();
}
