// Stand-in for Stripe Terminal Android 4.x Terminal (card-reader SDK, not served on Maven Central). It works as the
// SDK's simulated mode does, on one simulated reader per discovery method (Bluetooth M2, internet WisePOS E, this
// phone for Tap to Pay) that SimulatedReaderDevice can switch off; payments go to SimulatedPaymentServer. Every
// result reaches its callback later on the main looper, as the SDK answers on its own threads.
package com.stripe.stripeterminal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.ReaderDisconnectListener
import com.stripe.stripeterminal.external.callable.RefundCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.Cart
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderInputOption
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.RefundParameters
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

/** The simulated reader hardware: a switched-off reader is not found, so a Bluetooth scan times out. */
object SimulatedReaderDevice {
    @JvmField
    @Volatile
    var poweredOn = true

    /** How long a Bluetooth scan listens when the configuration gives no time-out of its own. */
    const val SCAN_WINDOW_MS = 60_000L
    const val CARD_PRESENTED_MS = 1_000L
    const val UPDATE_STEP_MS = 1_000L
}

class Terminal private constructor(
    private val tokenProvider: ConnectionTokenProvider,
    private val listener: TerminalListener,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var connectionToken: String? = null
    private var readerListener: ReaderDisconnectListener? = null

    /** The listener of a Bluetooth (mobile) reader: only those report battery, input requests and updates. */
    private val mobileListener get() = readerListener as? MobileReaderListener
    private var pendingRefund: RefundParameters? = null
    private var readerDisplay: Cart? = null

    var connectedReader: Reader? = null
        private set
    var connectionStatus = ConnectionStatus.NOT_CONNECTED
        private set(value) {
            field = value
            listener.onConnectionStatusChange(value)
        }
    var paymentStatus = PaymentStatus.NOT_READY
        private set(value) {
            field = value
            listener.onPaymentStatusChange(value)
        }

    /** One running operation; cancel stops it if it has not completed. */
    private inner class Operation(private val onCancel: () -> Unit) : Cancelable {
        override var isCompleted = false

        override fun cancel(callback: Callback) {
            handler.post {
                if (isCompleted) {
                    callback.onFailure(TerminalException(TerminalErrorCode.CANCEL_FAILED, "The operation has already completed."))
                } else {
                    isCompleted = true
                    onCancel()
                    callback.onSuccess()
                }
            }
        }
    }

    /** Holds an internet or Tap to Pay reader's listener, which gets only the disconnect. */
    private class ReaderOnly(listener: ReaderDisconnectListener) : ReaderDisconnectListener by listener

    private fun later(delayMs: Long = 0, block: () -> Unit) = handler.postDelayed(block, delayMs)

    /** Asks the app for a connection token unless one is held, then runs next (or fails). */
    private fun withToken(onFailure: (TerminalException) -> Unit, next: () -> Unit) {
        if (connectionToken != null) {
            next()
            return
        }
        tokenProvider.fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {
                later {
                    connectionToken = token
                    next()
                }
            }

            override fun onFailure(e: ConnectionTokenException) {
                later { onFailure(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.message ?: "", null, e)) }
            }
        })
    }

    private fun simulatedReader(configuration: DiscoveryConfiguration) = when (configuration) {
        is DiscoveryConfiguration.BluetoothDiscoveryConfiguration -> Reader(DeviceType.STRIPE_M2, "STRM2SIMULATOR0001", "2.01.00.17-SZZZ_Generic_v45-300001", true)
        is DiscoveryConfiguration.InternetDiscoveryConfiguration -> Reader(DeviceType.WISEPOS_E, "WSC513SIMULATOR0001", "2.19.0.0", true)
        is DiscoveryConfiguration.TapToPayDiscoveryConfiguration -> Reader(DeviceType.TAP_TO_PAY_DEVICE, "T2PSIMULATOR0001", "1.0.0", true)
    }.apply {
        batteryLevel = if (deviceType == DeviceType.STRIPE_M2) 0.8f else null
    }

    fun discoverReaders(configuration: DiscoveryConfiguration, discoveryListener: DiscoveryListener, callback: Callback): Cancelable {
        lateinit var operation: Operation
        val timeout = Runnable {
            if (!operation.isCompleted) {
                operation.isCompleted = true
                callback.onFailure(TerminalException(TerminalErrorCode.BLUETOOTH_SCAN_TIMED_OUT, "Bluetooth scan timed out."))
            }
        }
        operation = Operation {
            handler.removeCallbacks(timeout)
            callback.onSuccess()
        }
        later {
            if (connectedReader != null) {
                operation.isCompleted = true
                callback.onFailure(TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER, "Already connected to a reader."))
                return@later
            }
            val reader = simulatedReader(configuration)
            when (configuration) {
                is DiscoveryConfiguration.BluetoothDiscoveryConfiguration -> {
                    // A scan goes on after finding readers, until it is canceled, a reader is connected or it times out.
                    if (SimulatedReaderDevice.poweredOn) discoveryListener.onUpdateDiscoveredReaders(listOf(reader))
                    val window = if (configuration.timeout > 0) configuration.timeout * 1000L else SimulatedReaderDevice.SCAN_WINDOW_MS
                    if (!SimulatedReaderDevice.poweredOn) handler.postDelayed(timeout, window)
                }
                is DiscoveryConfiguration.InternetDiscoveryConfiguration -> withToken({
                    operation.isCompleted = true
                    callback.onFailure(it)
                }) {
                    // Internet readers are listed by the API in one answer.
                    if (!operation.isCompleted) {
                        discoveryListener.onUpdateDiscoveredReaders(if (SimulatedReaderDevice.poweredOn) listOf(reader) else emptyList())
                        operation.isCompleted = true
                        callback.onSuccess()
                    }
                }
                is DiscoveryConfiguration.TapToPayDiscoveryConfiguration -> {
                    discoveryListener.onUpdateDiscoveredReaders(listOf(reader))
                    operation.isCompleted = true
                    callback.onSuccess()
                }
            }
        }
        currentDiscovery = operation
        discoveryCallback = callback
        return operation
    }

    private var currentDiscovery: Operation? = null
    private var discoveryCallback: Callback? = null

    fun connectReader(reader: Reader, config: ConnectionConfiguration, connectionCallback: ReaderCallback) {
        later {
            if (connectedReader != null) {
                connectionCallback.onFailure(TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER, "Already connected to a reader."))
                return@later
            }
            if (!SimulatedReaderDevice.poweredOn && reader.deviceType != DeviceType.TAP_TO_PAY_DEVICE) {
                connectionCallback.onFailure(TerminalException(TerminalErrorCode.BLUETOOTH_ERROR, "The reader did not answer."))
                return@later
            }
            connectionStatus = ConnectionStatus.CONNECTING
            withToken({
                connectionStatus = ConnectionStatus.NOT_CONNECTED
                connectionCallback.onFailure(it)
            }) {
                // A connection token activates the reader once; the next connection asks for a new one.
                connectionToken = null
                currentDiscovery?.let { discovery ->
                    if (!discovery.isCompleted) {
                        discovery.isCompleted = true
                        discoveryCallback?.onSuccess()
                    }
                }
                readerListener = when (config) {
                    is ConnectionConfiguration.BluetoothConnectionConfiguration -> config.bluetoothReaderListener
                    is ConnectionConfiguration.InternetConnectionConfiguration -> ReaderOnly(config.internetReaderListener)
                    is ConnectionConfiguration.TapToPayConnectionConfiguration -> ReaderOnly(config.tapToPayReaderListener)
                }
                connectedReader = reader
                connectionStatus = ConnectionStatus.CONNECTED
                paymentStatus = PaymentStatus.READY
                connectionCallback.onSuccess(reader)
                mobileListener?.let { mobile ->
                    reader.batteryLevel?.let { mobile.onBatteryLevelUpdate(it, BatteryStatus.NOMINAL, false) }
                    // The simulated reader offers a configuration update, as the SDK's simulator does by default.
                    val update = ReaderSoftwareUpdate(
                        "2.01.00.17-SZZZ_Generic_v45-300002", ReaderSoftwareUpdate.UpdateTimeEstimate.LESS_THAN_ONE_MINUTE,
                        setOf(ReaderSoftwareUpdate.UpdateComponent.CONFIG),
                    )
                    reader.availableUpdate = update
                    mobile.onReportAvailableUpdate(update)
                }
            }
        }
    }

    fun disconnectReader(callback: Callback) {
        later {
            if (connectedReader == null) {
                callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected."))
                return@later
            }
            connectedReader = null
            readerListener = null
            readerDisplay = null
            paymentStatus = PaymentStatus.NOT_READY
            connectionStatus = ConnectionStatus.NOT_CONNECTED
            callback.onSuccess()
        }
    }

    fun retrievePaymentIntent(clientSecret: String, callback: PaymentIntentCallback) {
        later {
            try {
                callback.onSuccess(SimulatedPaymentServer.retrieve(clientSecret))
            } catch (e: TerminalException) {
                callback.onFailure(e)
            }
        }
    }

    /** Waits for the card on the reader: asks for input, then the simulated card is presented. */
    private fun presentCard(onCard: () -> Unit, onCanceled: () -> Unit): Cancelable {
        lateinit var operation: Operation
        val cardPresented = Runnable {
            if (!operation.isCompleted) {
                operation.isCompleted = true
                paymentStatus = PaymentStatus.READY
                onCard()
            }
        }
        operation = Operation {
            handler.removeCallbacks(cardPresented)
            paymentStatus = PaymentStatus.READY
            onCanceled()
        }
        later {
            if (operation.isCompleted) return@later
            paymentStatus = PaymentStatus.WAITING_FOR_INPUT
            mobileListener?.onRequestReaderInput(
                ReaderInputOptions(listOf(ReaderInputOption.INSERT, ReaderInputOption.SWIPE, ReaderInputOption.TAP)),
            )
            handler.postDelayed(cardPresented, SimulatedReaderDevice.CARD_PRESENTED_MS)
        }
        return operation
    }

    private fun notConnected() = TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected.")

    fun collectPaymentMethod(paymentIntent: PaymentIntent, callback: PaymentIntentCallback): Cancelable {
        if (connectedReader == null) {
            later { callback.onFailure(notConnected()) }
            return Operation {}.apply { isCompleted = true }
        }
        return presentCard({
            paymentIntent.status = PaymentIntentStatus.REQUIRES_CONFIRMATION
            callback.onSuccess(paymentIntent)
        }) {
            callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "collectPaymentMethod was canceled."))
        }
    }

    fun confirmPaymentIntent(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) {
        later {
            if (connectedReader == null) {
                callback.onFailure(notConnected())
                return@later
            }
            paymentStatus = PaymentStatus.PROCESSING
            try {
                val confirmed = SimulatedPaymentServer.confirm(paymentIntent)
                paymentStatus = PaymentStatus.READY
                callback.onSuccess(confirmed)
            } catch (e: TerminalException) {
                paymentStatus = PaymentStatus.READY
                callback.onFailure(e)
            }
        }
    }

    fun cancelPaymentIntent(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) {
        later {
            try {
                callback.onSuccess(SimulatedPaymentServer.cancel(paymentIntent))
            } catch (e: TerminalException) {
                callback.onFailure(e)
            }
        }
    }

    fun collectRefundPaymentMethod(refundParameters: RefundParameters, callback: Callback): Cancelable {
        if (connectedReader == null) {
            later { callback.onFailure(notConnected()) }
            return Operation {}.apply { isCompleted = true }
        }
        return presentCard({
            pendingRefund = refundParameters
            callback.onSuccess()
        }) {
            callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "collectRefundPaymentMethod was canceled."))
        }
    }

    fun confirmRefund(callback: RefundCallback) {
        later {
            val refund = pendingRefund
            pendingRefund = null
            if (refund == null) {
                callback.onFailure(TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "No refund payment method was collected."))
                return@later
            }
            try {
                callback.onSuccess(SimulatedPaymentServer.refund(refund))
            } catch (e: TerminalException) {
                callback.onFailure(e)
            }
        }
    }

    /** Installs the connected reader's available update, reporting start, progress and end to its listener. */
    fun installAvailableUpdate() {
        later {
            val reader = connectedReader ?: return@later
            val update = reader.availableUpdate ?: return@later
            val mobile = mobileListener ?: return@later
            mobile.onStartInstallingUpdate(update, null)
            var step = 0L
            for (progress in listOf(0.5f, 1.0f)) {
                handler.postDelayed({ mobile.onReportReaderSoftwareUpdateProgress(progress) }, ++step * SimulatedReaderDevice.UPDATE_STEP_MS)
            }
            handler.postDelayed({
                reader.softwareVersion = update.version
                reader.availableUpdate = null
                mobile.onFinishInstallingUpdate(update, null)
            }, ++step * SimulatedReaderDevice.UPDATE_STEP_MS)
        }
    }

    /**
     * Any connected reader takes the cart here, the screenless M2 too, whereas the SDK sets a
     * display only on readers with a screen and fails on the others.
     */
    fun setReaderDisplay(cart: Cart, callback: Callback) {
        later {
            if (connectedReader == null) {
                callback.onFailure(notConnected())
            } else {
                readerDisplay = cart
                callback.onSuccess()
            }
        }
    }

    fun clearReaderDisplay(callback: Callback) {
        later {
            readerDisplay = null
            if (connectedReader == null) callback.onFailure(notConnected()) else callback.onSuccess()
        }
    }

    companion object {
        @Volatile
        private var instance: Terminal? = null

        @JvmStatic
        fun isInitialized() = instance != null

        @JvmStatic
        fun getInstance(): Terminal =
            instance ?: throw IllegalStateException("initTerminal must be called before attempting to get the instance")

        /**
         * context and logLevel are never read here, whereas the SDK keeps the application context
         * and logs at the given level.
         */
        @JvmStatic
        @Throws(TerminalException::class)
        @Synchronized
        fun initTerminal(context: Context, logLevel: LogLevel, tokenProvider: ConnectionTokenProvider, listener: TerminalListener): Terminal {
            if (instance != null) {
                throw TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "Terminal has already been initialized.")
            }
            return Terminal(tokenProvider, listener).also { instance = it }
        }
    }
}
