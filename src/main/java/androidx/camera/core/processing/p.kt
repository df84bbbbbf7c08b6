package androidx.camera.core.processing

import androidx.annotation.NonNull
import androidx.core.util.Consumer

/**
 * A [Consumer] that forwards data to the listener in [a].
 */
class p<T> : Consumer<T> {

  /**
   * Must be set before accept is called.
   */
  @JvmField
  var a: Consumer<T>? = null

  override fun accept(@NonNull data: T) {
    // Throws instead of dropping data when no listener has been set.
    val listener = a ?: throw NullPointerException("Listener is not set.")
    listener.accept(data)
  }
}
