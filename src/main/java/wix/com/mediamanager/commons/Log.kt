package wix.com.mediamanager.commons

import android.os.Handler
import android.os.Looper
import android.util.Log

private const val LOG_TAG = "WixMediaManager"

/**
 * Logs [message] under the media manager's tag; [tag], [extraTag] or [fileName] name the caller,
 * and [isError] logs it as an error.
 */
fun log(
    message: String,
    isError: Boolean = false,
    tag: String? = null,
    extraTag: String? = null,
    fileName: String? = null,
) {
    val source = tag ?: extraTag ?: fileName
    val text = if (source != null) "[$source] $message" else message
    if (isError) Log.e(LOG_TAG, text) else Log.d(LOG_TAG, text)
}

/** Runs [block] on the main thread: at once when called there, else posted to it. */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}
