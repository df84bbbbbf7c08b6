/*
 * Runs every terminal request on one background thread as an Operation object, against the reader
 * adapter and the API client. Each public method builds an operation and submits it to the
 * executor. The submitted task first disposes of whatever operationInProgress still holds, then
 * installs and runs the new operation. Operations finish through onSuccess or onFailure, which log
 * the end, reset operationInProgress to a NullOperation and call the caller's callback. Cancelable
 * operations also take startCancel from the caller, and its outcome depends on whether the
 * operation has started and completed.
 */
package com.stripe.stripeterminal

import com.stripe.stripeterminal.adapter.Adapter
import com.stripe.stripeterminal.api.ApiClient
import com.stripe.stripeterminal.api.ApiRequestFactory
import com.stripe.stripeterminal.callable.Callback
import com.stripe.stripeterminal.callable.Cancelable
import com.stripe.stripeterminal.callable.DiscoveryListener
import com.stripe.stripeterminal.callable.ErrorCallback
import com.stripe.stripeterminal.callable.PaymentIntentCallback
import com.stripe.stripeterminal.callable.ReaderCallback
import com.stripe.stripeterminal.callable.ReaderDisplayListener
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateCallback
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateListener
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.log.SdkRequest
import com.stripe.stripeterminal.log.SdkResponse
import com.stripe.stripeterminal.model.external.ConnectionStatus
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration
import com.stripe.stripeterminal.model.external.PaymentIntent
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderSoftwareUpdate
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.internal.PaymentMethodData

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton, so every caller served by the same injector shares one executor and one
 * operationInProgress slot.
 */
@Singleton
internal open class TerminalSession @Inject constructor(
    private val adapter: Adapter,
    private val apiClient: ApiClient,
    private val apiRequestFactory: ApiRequestFactory,
    private val locationValidator: LocationServicesValidator,
    private val statusManager: TerminalStatusManager,
    private val connectionTokenManager: ConnectionTokenManager,
    private val sessionTokenManager: SessionTokenManager
) {
    /**
     * Stays null until a connect succeeds, then holds the account id from the activation response.
     */
    open var accountId: String? = null

    /**
     * Read from the status manager on each access; nothing is cached here.
     */
    val connectedReader: Reader?
        get() = statusManager.getConnectedReader()

    val connectionStatus: ConnectionStatus
        get() = statusManager.getConnectionStatus()

    /**
     * With a single thread, submitted tasks run one at a time, in submission order.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Starts as a NullOperation, so the first queued task takes the InternalOperation branch and
     * fails nothing.
     */
    private var operationInProgress: Operation = NullOperation()

    /**
     * Not cancelable, so no Cancelable is returned.
     */
    fun cancelPaymentIntent(intent: PaymentIntent, callback: PaymentIntentCallback) {
        enqueueOperation(CancelPaymentIntentOperation(intent, callback))
    }

    /**
     * The returned Cancelable is built around the same operation object that was queued.
     */
    fun checkForUpdate(callback: ReaderSoftwareUpdateCallback): Cancelable {
        val operation = CheckForUpdateOperation(callback)

        enqueueOperation(operation)

        return Cancelable(operation)
    }

    fun collectPaymentMethod(
        intent: PaymentIntent,
        listener: ReaderDisplayListener,
        callback: PaymentIntentCallback
    ): Cancelable {
        val operation = CollectPaymentMethodOperation(intent, listener, callback)

        enqueueOperation(operation)

        return Cancelable(operation)
    }

    /**
     * Discovery is canceled on the calling thread before the connect is queued, so this call does
     * not wait behind a discovery task holding the executor thread.
     */
    fun connectReader(reader: Reader, callback: ReaderCallback) {
        adapter.cancelDiscoverReaders(true)
        enqueueOperation(ConnectReaderOperation(reader, callback))
    }

    fun disconnectReader(callback: Callback) {
        enqueueOperation(DisconnectReaderOperation(callback))
    }

    fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: DiscoveryListener,
        callback: Callback
    ): Cancelable {
        val operation = DiscoverReadersOperation(config, listener, callback)

        enqueueOperation(operation)

        return Cancelable(operation)
    }

    fun installUpdate(
        update: ReaderSoftwareUpdate,
        listener: ReaderSoftwareUpdateListener,
        callback: Callback
    ): Cancelable {
        val operation = InstallUpdateOperation(update, listener, callback)

        enqueueOperation(operation)

        return Cancelable(operation)
    }

    /**
     * The intent must already carry paymentMethodData, which collectPaymentMethod attaches on
     * success.
     */
    fun processPayment(intent: PaymentIntent, callback: PaymentIntentCallback) {
        enqueueOperation(ProcessPaymentOperation(intent, callback))
    }

    fun retrievePaymentIntent(clientSecret: String, callback: PaymentIntentCallback) {
        enqueueOperation(RetrievePaymentIntentOperation(clientSecret, callback))
    }

    // Operations run one at a time; an unfinished external operation is failed before the next starts.
    private fun enqueueOperation(operation: Operation) {
        // The check of operationInProgress happens inside the task, on the executor thread, not in
        // the caller's thread.
        executor.submit(object : Runnable {
            override fun run() {
                // A NullOperation left by a finished operation only gets the empty cancel(). A
                // leftover external operation instead has its callback failed with
                // UNEXPECTED_SDK_ERROR before the new one starts.
                if (operationInProgress is InternalOperation) {
                    (operationInProgress as InternalOperation).cancel()
                } else {
                    operationInProgress
                        .onFailure(TerminalException(
                            TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            "Operation in progress wasn't completed before starting new operation"
                        ))
                }

                // Installed before run() so that run's own success or failure handling can reset
                // the slot back to a NullOperation.
                operationInProgress = operation
                operationInProgress.run()
            }
        })
    }

    // Best-effort disconnect; failures are only logged.
    private fun emergencyDisconnectReader() {
        try {
            adapter.disconnectReader()
        } catch (e: TerminalException) {
            LOGGER.w(e)
        }
    }

    private inner class CancelPaymentIntentOperation(
        private val intent: PaymentIntent,
        callback: PaymentIntentCallback
    ) : ExternalOperation(callback) {
        /**
         * Logs the start, sends the cancel request built from the intent, and passes the returned
         * intent or the thrown error on.
         */
        override fun run() {
            super.run(SdkRequest.cancelPaymentIntent(intent))

            try {
                onSuccess(
                    apiClient.cancelPaymentIntent(apiRequestFactory.cancelPaymentIntent(intent))
                )
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        /**
         * The cast holds because the constructor only accepts a PaymentIntentCallback.
         */
        internal fun onSuccess(canceledIntent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(canceledIntent))
            (callback as PaymentIntentCallback).onSuccess(canceledIntent)
        }
    }

    /**
     * Cancelable, but its run does not consult the canceled flag.
     */
    private inner class CheckForUpdateOperation
        : CancelableOperation {
        constructor(callback: ReaderSoftwareUpdateCallback) : super(callback)

        override fun run() {
            super.run(SdkRequest.checkForUpdate())

            try {
                onSuccess(adapter.checkForUpdate())
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        // A null update is passed to the callback unchanged.
        internal fun onSuccess(update: ReaderSoftwareUpdate?) {
            super.onSuccess(SdkResponse.success())
            (callback as ReaderSoftwareUpdateCallback).onSuccess(update)
        }
    }

    private inner class CollectPaymentMethodOperation
        : CancelableOperation {
        private val intent: PaymentIntent
        private val listener: ReaderDisplayListener

        constructor(
            intent: PaymentIntent,
            listener: ReaderDisplayListener,
            callback: PaymentIntentCallback
        ) : super(callback) {
            this.intent = intent
            this.listener = listener
        }

        // If startCancel arrived before the task ran, collection is skipped entirely: the slot is
        // reset and the end is logged as a success.
        override fun run() {
            super.run(SdkRequest.collectPaymentMethod(intent))

            if (!canceled) {
                try {
                    // Location services are validated and the status manager set to wait for input
                    // before the adapter is asked for a payment method. Any of the three can throw
                    // into onFailure.
                    locationValidator.validateLocationServices()
                    statusManager.waitForInput()
                    onSuccess(adapter.collectPaymentMethod(intent, listener))
                } catch (e: TerminalException) {
                    onFailure(e)
                }
            } else {
                operationInProgress = NullOperation()
                LOGGER.endOperation(SdkResponse.success())
            }
        }

        // The base records the callback and handles the not-started and completed cases. Only a
        // collection in progress is stopped in the adapter, its payment flow ended, and the cancel
        // reported as a success.
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            if (started && !completed) {
                adapter.cancelCollectPaymentMethod()
                statusManager.endPaymentFlow()
                onCancelSuccess()
            }
        }

        // Ends the payment flow before the base handling, so the status is reset by the time the
        // caller's callback runs.
        override fun onFailure(e: TerminalException) {
            statusManager.endPaymentFlow()
            super.onFailure(e)
        }

        // The payment method data is attached to the same intent object that the callback then
        // receives, ready for processPayment.
        internal fun onSuccess(paymentMethodData: PaymentMethodData) {
            super.onSuccess(SdkResponse.success(intent))
            intent.paymentMethodData = paymentMethodData
            (callback as PaymentIntentCallback).onSuccess(intent)
        }
    }

    private inner class ConnectReaderOperation : ExternalOperation {
        private val reader: Reader

        constructor(reader: Reader, callback: ReaderCallback) : super(callback) {
            this.reader = reader
        }

        /**
         * The steps run in order: status check, adapter connect, connection token, RPC session,
         * then reader activation. Each step depends on the result of the one before.
         */
        override fun run() {
            super.run(SdkRequest.connectReader(reader))

            try {
                // Any status other than NOT_CONNECTED is rejected before the adapter is touched.
                if (connectionStatus != ConnectionStatus.NOT_CONNECTED) {
                    throw TerminalException(
                        TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER,
                        "You must disconnect from reader before starting a new connection."
                    )
                }

                val connectedReader = adapter.connectReader(reader)

                // One connection token serves both the session request and the activation request.
                val connectionToken = connectionTokenManager.getToken()
                val generatePosSdkSessionResponse = apiClient.generatePosSdkSession(
                    apiRequestFactory.generatePosRpcSession(connectionToken)
                )
                sessionTokenManager.setRpcSessionToken(generatePosSdkSessionResponse.rpcSessionToken)

                val activateReaderResponse = apiClient.activateReader(apiRequestFactory.activateReader(
                    connectedReader, connectionToken
                ))
                // accountId and the session token are stored before connectedReader.activate, so
                // they are already set even if that call throws.
                accountId = activateReaderResponse.accountId
                sessionTokenManager.setStripeSessionToken(activateReaderResponse.stripeSessionToken)

                connectedReader.activate(activateReaderResponse)
                LOGGER.i(null, "reader_id", connectedReader.id)

                onSuccess(connectedReader)
            } catch (e: TerminalException) {
                // This error means an earlier connection is still live, so it is left alone. Every
                // other failure tears down the partial connection before reporting.
                if (e.errorCode != TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER) {
                    emergencyDisconnectReader()
                }

                onFailure(e)
            }
        }

        /**
         * readyForPayment runs before the callback, so the caller already sees the ready status.
         */
        internal fun onSuccess(reader: Reader) {
            super.onSuccess(SdkResponse.success(reader))
            statusManager.readyForPayment()
            (callback as ReaderCallback).onSuccess(reader)
        }
    }

    private inner class DisconnectReaderOperation : ExternalOperation {
        constructor(callback: Callback) : super(callback)

        /**
         * Logs the start, disconnects through the adapter, and reports the result.
         */
        override fun run() {
            super.run(SdkRequest.disconnectReader())

            try {
                adapter.disconnectReader()

                onSuccess()
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    private inner class DiscoverReadersOperation
        : CancelableOperation {
        private val config: DiscoveryConfiguration
        private val listener: DiscoveryListener

        constructor(
            config: DiscoveryConfiguration,
            listener: DiscoveryListener,
            callback: Callback
        ) : super(callback) {

            this.config = config
            this.listener = listener
        }

        // Follows the same skip-if-canceled-before-start pattern as collecting a payment method.
        override fun run() {
            super.run(SdkRequest.discoverReaders(config))

            if (!canceled) {
                try {
                    // Discovery is refused while any reader connection exists, just as a connect
                    // is.
                    if (connectionStatus != ConnectionStatus.NOT_CONNECTED) {
                        throw TerminalException(
                            TerminalException.TerminalErrorCode.ALREADY_CONNECTED_TO_READER,
                            "You must disconnect from reader before discovering readers."
                        )
                    }

                    adapter.discoverReaders(config, listener)
                    // Success is reported only after adapter.discoverReaders returns.
                    onSuccess()
                } catch (e: TerminalException) {
                    onFailure(e)
                }
            } else {
                operationInProgress = NullOperation()
                LOGGER.endOperation(SdkResponse.success())
            }
        }

        // Stops a discovery in progress through the adapter, then reports the cancel as a success,
        // which also resets the slot.
        override fun startCancel(callback: Callback) {
            super.startCancel(callback)
            if (started && !completed) {
                adapter.cancelDiscoverReaders(false)
                onCancelSuccess()
            }
        }

        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    /**
     * Holds the caller's callback as an ErrorCallback. Each subclass casts it to the type its
     * constructor accepted.
     */
    abstract inner class ExternalOperation : Operation {
        val callback: ErrorCallback

        constructor(callback: ErrorCallback) {
            this.callback = callback
        }

        /**
         * Order is base handling (error log and slot reset), session-expiry cleanup, end log, then
         * the caller's callback.
         */
        override fun onFailure(e: TerminalException) {
            super.onFailure(e)

            // For example, an API call that throws SESSION_EXPIRED clears the stored session
            // tokens and disconnects the reader before the caller is told.
            if (e.errorCode == TerminalException.TerminalErrorCode.SESSION_EXPIRED) {
                sessionTokenManager.clear()
                emergencyDisconnectReader()
            }

            LOGGER.endOperation(SdkResponse.failure(e))

            callback.onFailure(e)
        }

        /**
         * Each subclass calls this first, which marks the operation started and logs the request.
         */
        fun run(request: SdkRequest) {
            super.run()

            LOGGER.startOperation(request)
        }

        /**
         * Marks the operation completed and resets the slot, then logs the response. Subclasses
         * call this before their own callback.
         */
        internal open fun onSuccess(response: SdkResponse) {
            super.onSuccess()

            LOGGER.endOperation(response)
        }
    }

    private inner class InstallUpdateOperation
        : CancelableOperation {
        private val update: ReaderSoftwareUpdate
        private val listener: ReaderSoftwareUpdateListener

        constructor(
            update: ReaderSoftwareUpdate,
            listener: ReaderSoftwareUpdateListener,
            callback: Callback
        ) : super(callback) {

            this.update = update
            this.listener = listener
        }

        // Skipped the same way when canceled before start.
        override fun run() {
            super.run(SdkRequest.installUpdate())

            if (!canceled) {
                try {
                    adapter.installUpdate(update, listener)
                    onSuccess()
                } catch (e: TerminalException) {
                    onFailure(e)
                }
            } else {
                operationInProgress = NullOperation()
                LOGGER.endOperation(SdkResponse.success())
            }
        }

        // With no startCancel override, a cancel after start only registers its callback. That
        // callback then receives CANCEL_FAILED when the install succeeds.
        override fun onSuccess() {
            super.onSuccess(SdkResponse.success())
            (callback as Callback).onSuccess()
        }
    }

    /**
     * The idle marker. Because it is an InternalOperation, replacing it calls the empty cancel()
     * instead of failing a callback.
     */
    private inner class NullOperation : InternalOperation()

    private inner class ProcessPaymentOperation : ExternalOperation {
        private val intent: PaymentIntent

        constructor(intent: PaymentIntent, callback: PaymentIntentCallback) : super(callback) {
            this.intent = intent
        }

        override fun run() {
            super.run(SdkRequest.confirmPaymentIntent(intent))

            try {
                // Rejects an intent that has not been through a successful collectPaymentMethod.
                if (intent.paymentMethodData == null) {
                    throw TerminalException(TerminalException.TerminalErrorCode.PROCESS_INVALID_PAYMENT_INTENT,
                        "The PaymentIntent is not ready for processing."
                    )
                }

                // The status is set to processing before the confirm request is sent.
                statusManager.processing()

                val confirmPaymentIntentResponse = apiClient.confirmPaymentIntent(
                    apiRequestFactory.confirmPaymentIntent(intent)
                )

                onSuccess(confirmPaymentIntentResponse)
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        /**
         * Unlike collect, the caller's callback runs before the payment flow is ended.
         */
        override fun onFailure(e: TerminalException) {
            super.onFailure(e)
            statusManager.endPaymentFlow()
        }

        /**
         * The payment flow is ended before the confirmed intent reaches the callback.
         */
        internal fun onSuccess(confirmedIntent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(confirmedIntent))
            statusManager.endPaymentFlow()
            (callback as PaymentIntentCallback).onSuccess(confirmedIntent)
        }
    }

    private inner class RetrievePaymentIntentOperation : ExternalOperation {
        private val clientSecret: String

        constructor(clientSecret: String, callback: PaymentIntentCallback) : super(callback) {
            this.clientSecret = clientSecret
        }

        /**
         * Fetches the intent by its client secret. The secret itself is left out of the logged
         * request.
         */
        override fun run() {
            super.run(SdkRequest.retrievePaymentIntent())

            try {
                onSuccess(
                    apiClient.retrievePaymentIntent(
                        apiRequestFactory.retrievePaymentIntent(clientSecret)
                    )
                )
            } catch (e: TerminalException) {
                onFailure(e)
            }
        }

        internal fun onSuccess(intent: PaymentIntent) {
            super.onSuccess(SdkResponse.success(intent))
            (callback as PaymentIntentCallback).onSuccess(intent)
        }
    }

    /**
     * One logger is shared by the session and every operation for start, end and error records.
     */
    private companion object {
        private val LOGGER = Log.getLogger(TerminalSession::class.java)
    }

    /**
     * Tracks a lifecycle of started, then completed. Both finishing paths reset
     * operationInProgress so that the next queued task sees an idle slot.
     */
    abstract inner class Operation {
        var completed: Boolean = false
            private set
        var started: Boolean = false
            private set

        internal open fun run() {
            started = true
        }

        /**
         * Does not set completed, so a failed operation still counts as started but not completed.
         */
        internal open fun onFailure(e: TerminalException) {
            LOGGER.e(e)

            operationInProgress = NullOperation()
        }

        internal open fun onSuccess() {
            completed = true

            operationInProgress = NullOperation()
        }
    }

    abstract inner class CancelableOperation : ExternalOperation {
        var canceled: Boolean = false
            private set
        private var cancellationCallback: Callback? = null

        constructor(callback: ErrorCallback) : super(callback)

        /**
         * A cancel that was registered but never honoured is told it failed once the operation
         * succeeds.
         */
        override fun onSuccess(response: SdkResponse) {
            super.onSuccess(response)

            if (cancellationCallback != null) {
                cancellationCallback?.onFailure(TerminalException(
                    TerminalException.TerminalErrorCode.CANCEL_FAILED,
                    "Operation completed before it could be canceled"
                ))
            }
        }

        /**
         * There are three cases. Not started: the flag is set and the cancel succeeds at once, so
         * run() skips the work later. Started and completed: the cancel fails with CANCEL_FAILED.
         * Started and not completed: nothing is decided here and subclasses act.
         */
        internal open fun startCancel(callback: Callback) {
            cancellationCallback = callback

            if (!started) {
                canceled = true
                cancellationCallback!!.onSuccess()
            } else if (completed) {
                cancellationCallback!!.onFailure(TerminalException(
                    TerminalException.TerminalErrorCode.CANCEL_FAILED,
                    "Operation completed before it could be canceled"
                ))
            }
        }

        /**
         * Assumes startCancel has already stored a callback. The !! throws if it has not.
         */
        fun onCancelSuccess() {
            operationInProgress = NullOperation()
            cancellationCallback!!.onSuccess()
        }
    }

    /**
     * The base for placeholder operations, which the queue cancels with this empty method instead
     * of failing them.
     */
    open inner class InternalOperation : Operation() {
        fun cancel() {}
    }
}
