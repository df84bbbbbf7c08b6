// Stand-in for Stripe Terminal Android 4.x callables (Callback, Cancelable, listeners, token provider): the interfaces the app implements or is handed.
package com.stripe.stripeterminal.external.callable

import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderEvent
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.Refund
import com.stripe.stripeterminal.external.models.TerminalException

interface ErrorCallback {
    fun onFailure(e: TerminalException)
}

interface Callback : ErrorCallback {
    fun onSuccess()
}

interface ReaderCallback : ErrorCallback {
    fun onSuccess(reader: Reader)
}

interface PaymentIntentCallback : ErrorCallback {
    fun onSuccess(paymentIntent: PaymentIntent)
}

interface RefundCallback : ErrorCallback {
    fun onSuccess(refund: Refund)
}

interface Cancelable {
    val isCompleted: Boolean
    fun cancel(callback: Callback)
}

interface ConnectionTokenCallback {
    fun onSuccess(token: String)
    fun onFailure(e: ConnectionTokenException)
}

interface ConnectionTokenProvider {
    fun fetchConnectionToken(callback: ConnectionTokenCallback)
}

interface DiscoveryListener {
    fun onUpdateDiscoveredReaders(readers: List<Reader>)
}

interface TerminalListener {
    fun onConnectionStatusChange(status: ConnectionStatus) {}
    fun onPaymentStatusChange(status: PaymentStatus) {}
}

interface ReaderDisconnectListener {
    fun onDisconnect(reason: DisconnectReason) {}
}

interface MobileReaderListener : ReaderDisconnectListener {
    fun onRequestReaderInput(options: ReaderInputOptions) {}
    fun onRequestReaderDisplayMessage(message: ReaderDisplayMessage) {}
    fun onReportAvailableUpdate(update: ReaderSoftwareUpdate) {}
    fun onStartInstallingUpdate(update: ReaderSoftwareUpdate, cancelable: Cancelable?) {}
    fun onReportReaderSoftwareUpdateProgress(progress: Float) {}
    fun onFinishInstallingUpdate(update: ReaderSoftwareUpdate?, e: TerminalException?) {}
    fun onReportReaderEvent(event: ReaderEvent) {}
    fun onReportLowBatteryWarning() {}
    fun onBatteryLevelUpdate(batteryLevel: Float, batteryStatus: BatteryStatus, isCharging: Boolean) {}
}

interface TapToPayReaderListener : ReaderDisconnectListener

interface InternetReaderListener : ReaderDisconnectListener
