/*
 * Polls the SMS provider once a second on a daemon thread, looking for a sent message dated at or
 * after the moment this object was built. When one matches, it posts a success callback to the
 * module through SmsConstants.handler. The start time is taken in the constructor, so the thread
 * should be created just before the compose screen opens. Messages sent earlier fall outside the
 * window. A null body accepts any sent message in the window.
 */
package com.alrolio.nativecomponents.sendsms

import android.content.Context
import com.facebook.react.bridge.ReadableMap

/**
 * Watches the SMS provider after the compose screen opens and reports the send as completed once
 * a sent message with the given body appears. Gives up after [MAX_POLLS] checks, or at once when
 * the provider cannot be read (no READ_SMS permission).
 */
internal class SmsSendThread(
    private val context: Context,
    private val module: SendSMSModule,
    options: ReadableMap
) : Thread("SmsSendThread") {
    init {
        // Watching the sent box must not keep the process alive.
        isDaemon = true
    }

    /**
     * Read once from the JS options and null when the key is absent. isSent then accepts the first
     * sent row it finds.
     */
    private val body: String? = if (options.hasKey("body")) options.getString("body") else null
    /**
     * Lower bound for the date column. With 60 polls at 1000 ms apart, the watch lasts about one
     * minute from this moment, plus query time.
     */
    private val startTime = System.currentTimeMillis()

    override fun run() {
        try {
            for (i in 0 until MAX_POLLS) {
                if (isSent()) {
                    // sendCallback runs on the handler's thread rather than on this worker. The
                    // return right after means it is posted at most once per thread.
                    SmsConstants.handler.post { module.sendCallback(true, false, false) }
                    return
                }
                sleep(POLL_INTERVAL_MS)
            }
        } catch (e: SecurityException) {
            // Without READ_SMS the sent box cannot be watched; the compose result stays the only report.
        } catch (e: InterruptedException) {
            // Stopped by the host.
        }
    }

    private fun isSent(): Boolean {
        // Selects only the body column, from rows whose type equals MESSAGE_TYPE_SENT and whose
        // date is not earlier than startTime. A null cursor counts as not sent for this poll, and
        // polling goes on.
        val cursor = context.contentResolver.query(
            SmsConstants.uri, arrayOf("body"), "type = ? AND date >= ?",
            arrayOf(MESSAGE_TYPE_SENT.toString(), startTime.toString()), null
        ) ?: return false
        cursor.use {
            while (it.moveToNext()) {
                // The match is exact string equality, so any difference in text or whitespace
                // keeps the loop polling until MAX_POLLS runs out.
                if (body == null || body == it.getString(0)) {
                    return true
                }
            }
        }
        return false
    }

    companion object {
        private const val MESSAGE_TYPE_SENT = 2
        private const val MAX_POLLS = 60
        private const val POLL_INTERVAL_MS = 1000L
    }
}
