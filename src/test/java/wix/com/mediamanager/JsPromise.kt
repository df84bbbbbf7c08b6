package wix.com.mediamanager

import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import org.robolectric.Shadows.shadowOf

/** A promise as JS holds it: settled once, with a value or with the error's code and message. */
class JsPromise {
    var settled = false
    var value: Any? = null
    var error: Map<String, Any?>? = null

    val promise: Promise = PromiseImpl(
        Callback { args -> settled = true; value = args[0] },
        Callback { args -> settled = true; error = (args[0] as ReadableMap).toHashMap() },
    )

    /** Runs [call] with the promise, lets the main looper run, and returns the value it resolved with. */
    fun resolvedBy(call: (Promise) -> Unit): Any? {
        call(promise)
        settle()
        check(error == null) { "rejected: $error" }
        check(settled) { "not settled" }
        return value
    }

    /** Runs [call] with the promise and returns the code it was rejected with. */
    fun rejectedBy(call: (Promise) -> Unit): Any? {
        call(promise)
        settle()
        check(settled && error != null) { "not rejected: $value" }
        return error!!["code"]
    }

    /** Lets the main looper run until the promise is settled, giving background work up to 5 s to post its answer. */
    private fun settle() {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (settled) return
            Thread.sleep(10)
        }
    }
}
