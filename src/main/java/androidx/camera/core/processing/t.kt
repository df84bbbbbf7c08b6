/*
 * Wraps four deferred tasks in one Runnable, selected by a_5, with b cast for each branch. The
 * tasks post a follow-up x task for a B onto the executor from c.d(), fail a credentials callback
 * with a provider-configuration exception, call a() on a tooltip popup under crash-shield guards,
 * or run a static helper on a frames tracker.
 */
package androidx.camera.core.processing

import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import com.facebook.login.widget.ToolTipPopup
import com.stripe.stripeterminal.io.sentry.android.core.ActivityFramesTracker

class t(
    @JvmField val b: Any?,
    // Selects which task run() performs on b.
    @JvmField val a_5: Int,
) : Runnable {

  override fun run() {
    when (a_5) {
      0 -> {
        val wrapper = b as B
        androidx.camera.core.impl.utils.executor.c.d().execute(x(wrapper, 0))
      }
      1 -> {
        // A new exception is built on each run and passed to the callback's a() rather than
        // thrown.
        val exception = GetCredentialProviderConfigurationException("this device requires a Google Play Services update for the given feature to be supported")
        val callback = b as androidx.credentials.p
        callback.a(exception)
      }
      2 -> {
        val popup = b as ToolTipPopup
        // a() runs only when the crash-shield check returns false, and any Throwable from it is
        // reported through a() instead of propagating.
        if (!com.facebook.internal.instrument.crashshield.a.b(ToolTipPopup::class.java)) {
          try {
            popup.a()
          } catch (throwable: Throwable) {
            com.facebook.internal.instrument.crashshield.a.a(ToolTipPopup::class.java, throwable)
          }
        }
      }
      else -> {
        val tracker = b as ActivityFramesTracker
        ActivityFramesTracker.a(tracker)
      }
    }
  }
}
