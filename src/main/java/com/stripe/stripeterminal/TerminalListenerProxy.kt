/*
 * Wraps another TerminalListener and forwards each callback to it unchanged, after writing a debug
 * log line that names the callback and its argument. The wrapped listener gets the same objects in
 * the same order. The proxy keeps no state of its own beyond the shared logger.
 */
package com.stripe.stripeterminal

import com.stripe.stripeterminal.callable.TerminalListener
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.ConnectionStatus
import com.stripe.stripeterminal.model.external.PaymentStatus
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderEvent
import java.util.Locale

class TerminalListenerProxy(private val listener: TerminalListener) : TerminalListener {
    override fun onReportReaderEvent(event: ReaderEvent) {
        // Formatting with Locale.US keeps the log text the same whatever the device locale is.
        LOGGER.d(String.format(Locale.US, "onReportReaderEvent(%s)", event.toString()))
        listener.onReportReaderEvent(event)
    }

    override fun onReportLowBatteryWarning() {
        LOGGER.d("onReportLowBatteryWarning")
        listener.onReportLowBatteryWarning()
    }

    override fun onUnexpectedReaderDisconnect(reader: Reader) {
        // Only the reader's serial number is logged, not the whole reader object.
        LOGGER.d("onUnexpectedReaderDisconnect(" + reader.serialNumber + ")")
        listener.onUnexpectedReaderDisconnect(reader)
    }

    override fun onConnectionStatusChange(status: ConnectionStatus) {
        LOGGER.d("onConnectionStatusChange($status)")
        listener.onConnectionStatusChange(status)
    }

    override fun onPaymentStatusChange(status: PaymentStatus) {
        LOGGER.d("onPaymentStatusChange($status)")
        listener.onPaymentStatusChange(status)
    }

    private companion object {
        private val LOGGER = Log.getLogger(TerminalListenerProxy::class.java)
    }
}
