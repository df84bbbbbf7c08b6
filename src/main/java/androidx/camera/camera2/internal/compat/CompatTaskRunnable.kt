/*
 * Runs one of four unrelated tasks off a single Runnable, chosen by kind, with first and second
 * cast per branch so the creator must pair each kind with the right types. Branches report a
 * closed camera device, pass a runnable to a SequentialExecutor, query an event helper with empty
 * features, and hand a transaction to a performance collector.
 */
package androidx.camera.camera2.internal.compat

import android.hardware.camera2.CameraDevice
import androidx.camera.core.impl.utils.executor.SequentialExecutor
import com.facebook.appevents.suggestedevents.i
import com.stripe.stripeterminal.io.sentry.DefaultTransactionPerformanceCollector
import com.stripe.stripeterminal.io.sentry.ITransaction

public class CompatTaskRunnable(
    @JvmField public val kind: Int,
    @JvmField public val first: Any,
    @JvmField public val second: Any,
) : Runnable {
    public override fun run() {
        when (kind) {
            0 -> {
                (first as v.b).a.onClosed(second as CameraDevice)
            }

            1 -> {
                // The runnable is only queued on the SequentialExecutor here, not run on this
                // thread.
                val runnable = second as Runnable
                (first as SequentialExecutor).execute(runnable)
            }

            2 -> {
                val queriedEvent = first as String
                val buttonText = second as String
                // Reads the static field so that i gets initialized.
                i.e_3
                // The query passes an empty float array as its third argument.
                i.a.c(queriedEvent, buttonText, FloatArray(0))
            }

            else -> {
                DefaultTransactionPerformanceCollector.a(
                    first as DefaultTransactionPerformanceCollector,
                    second as ITransaction,
                )
            }
        }
    }
}
