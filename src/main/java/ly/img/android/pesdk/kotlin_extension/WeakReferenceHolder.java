/*
 * Mutable box for a weak reference that does not keep its target alive.
 */
package ly.img.android.pesdk.kotlin_extension;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class WeakReferenceHolder<TYPE> {
  @NotNull
  public WeakReference<TYPE> reference;
}
