/*
 * One adapter implements six unrelated callback interfaces, and every override casts the single
 * stored target to the type that callback needs, so calling an override whose type does not match
 * the target throws ClassCastException. The overrides share no state beyond that target.
 */
package androidx.camera.core.imagecapture

import android.database.sqlite.SQLiteDatabase

import androidx.camera.core.r0
import androidx.concurrent.futures.CallbackToFutureAdapter

import com.facebook.react.devsupport.BridgeDevSupportManager
import com.facebook.react.devsupport.interfaces.BundleLoadCallback
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.sentry.Y0
import io.sentry.e1_2
import io.sentry.f1

import java.util.Date

class V(@JvmField val target: Any?) :
    CallbackToFutureAdapter.b<Void>, BundleLoadCallback, SQLiteEventStore.a<Any?, Any?>, OnCompleteListener<Any?>, f1, e1_2.a {

    /* source: CallbackToFutureAdapter.b */
    override fun attachCompleter(completer: CallbackToFutureAdapter.a<Void>): Any =
        "CaptureCompleteFuture".also { (target as X).e_3 = completer }

    /* source: BundleLoadCallback */
    override fun onSuccess() {
        BridgeDevSupportManager.B(target as BridgeDevSupportManager)
    }

    /* source: SQLiteEventStore.a */
    override fun apply(input: Any?): Any? =
        with(target as SQLiteEventStore) {
            // Clear the dropped-event counters and record the metrics upload time
            input as SQLiteDatabase
            // Every row of log_event_dropped is deleted, then the upload time from b.b() is
            // concatenated into the UPDATE; the method always returns null.
            input.compileStatement("DELETE FROM log_event_dropped").execute()
            input.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + b.b())
                .execute()
            null
        }

    /* source: OnCompleteListener */
    override fun onComplete(task: Task<Any?>) {
        (target as r0).close()
    }

    /* source: f1 */
    override fun a(scopes: Y0) {
        // The scopes parameter is ignored; the target receives a freshly constructed Y0.
        target as io.sentry.P
        val replacement = Y0()
        target.r(replacement)
    }

    /* source: e1_2.a */
    override fun d(p: io.sentry.P) {
        val timestamp = with(target as io.sentry.android.core.H) { a }
        // The timestamp is written once: a nonzero value ends here, and otherwise the session's a
        // Date, if both exist, is stored as epoch milliseconds, e.g. a Date of 1500 ms stores
        // 1500.
        if (timestamp.get() != 0L) {
            return
        }
        val session = p.m()
        if (session != null) {
            when (val time = session.a?.clone()) {
                null -> null
                else -> timestamp.set((time as Date).time)
            }
        }
    }
}
