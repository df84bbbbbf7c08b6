/*
 * Bridges the terminal Adapter interface to a contactless library that is reached only through
 * reflection, so this class uses none of that library's types directly. Each call looks up a
 * library class and method by name, invokes it on the adapter object, and turns the result into
 * this SDK's models or a TerminalException. Connecting and disconnecting also report to the
 * TerminalStatusManager. Discovery runs as an inner operation stored in operationInProgress, where
 * cancelDiscoverReaders finds it; updates and cancelling collection are rejected with
 * UNSUPPORTED_OPERATION.
 */
package com.stripe.stripeterminal.adapter

import com.google.common.collect.Lists
import com.stripe.stripeterminal.TerminalStatusManager
import com.stripe.stripeterminal.callable.DiscoveryListener
import com.stripe.stripeterminal.callable.ReaderDisplayListener
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateListener
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.DeviceType
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration
import com.stripe.stripeterminal.model.external.PaymentIntent
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderSoftwareUpdate
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.internal.PaymentMethodData
import java.lang.reflect.Method

/**
 * adapter is typed Any and is only ever used as the receiver of reflective invoke calls.
 */
internal class CotsProxyAdapter(
    private val statusManager: TerminalStatusManager,
    private val adapter: Any
) : Adapter() {

    override fun cancelCollectPaymentMethod() {
        throw TerminalException(
            TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
            "Cancellation of a COTS transaction can only happen from the activity"
        )
    }

    override fun cancelDiscoverReaders(force: Boolean) {
        when {
            // With nothing running, the cancel is only recorded in operationToCancel, and no
            // library call is made here.
            operationInProgress.javaClass == NullOperation::class.java ->
                operationToCancel = DiscoverReadersOperation::class.java
            // A running discovery is completed through its own cancel method, where force decides
            // whether the library is also disconnected.
            verifyOperationInProgress(DiscoverReadersOperation::class.java) ->
                (operationInProgress as DiscoverReadersOperation).cancel(force)
            else -> {
                // no-op for DiscoverReaders if a different command is in progress
            }
        }
    }

    override fun checkForUpdate(): ReaderSoftwareUpdate {
        throw TerminalException(
            TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
            "The COTS adapter doesn't support updates"
        )
    }

    override fun collectPaymentMethod(
        paymentIntent: PaymentIntent,
        listener: ReaderDisplayListener
    ): PaymentMethodData {
        // Get the ContactlessResult class by reflection
        val cotsContactlessResult =
            Class.forName("com.stripe.cots.ContactlessResult")
        // Invoke the CotsAdapter's contactless logic
        val collectPaymentMethodMethod =
            getCotsAdapterMethod("collectPaymentMethod", Int::class.java)
        // Int::class.java is the primitive int type, so the library method must take an int
        // amount. Any exception thrown inside it reaches the caller wrapped in
        // InvocationTargetException.
        val contactlessResult =
            collectPaymentMethodMethod.invoke(adapter, paymentIntent.amount)

        val getOutcomeMethod = cotsContactlessResult.getMethod("getOutcome")
        val outcome = getOutcomeMethod.invoke(contactlessResult)
        val emvBlob =
            cotsContactlessResult.getMethod("getEmvBlob").invoke(contactlessResult) as String?
        val encryptedTrack2 =
            cotsContactlessResult.getMethod("getEncryptedTrack2")
                .invoke(contactlessResult) as String?
        val cryptogram =
            cotsContactlessResult.getMethod("getCryptogram")
                .invoke(contactlessResult) as String?

        val contactlessOutcome = Class.forName("com.stripe.cots.ContactlessOutcome")
        // The outcome is matched against the ContactlessOutcome constants by name. CANCELED
        // becomes a CANCELED exception and ERROR becomes UNEXPECTED_SDK_ERROR, even when the data
        // fields are set. Any other outcome falls through to the checks below, and requireNotNull
        // fails if ContactlessOutcome has no enum constants.
        for (enumValue in requireNotNull(contactlessOutcome.enumConstants)) {
            if (outcome == enumValue) {
                when (enumValue.toString()) {
                    "CANCELED" -> {
                        throw TerminalException(
                            TerminalException.TerminalErrorCode.CANCELED,
                            "Contactless transaction was canceled"
                        )
                    }
                    "ERROR" -> {
                        throw TerminalException(
                            TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                            "Contactless transaction failed"
                        )
                    }
                }
            }
        }

        // Any other outcome still needs all three strings: a result with an EMV blob and track 2
        // but a null cryptogram is rejected here.
        if (emvBlob == null || encryptedTrack2 == null || cryptogram == null) {
            throw TerminalException(
                TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                "Invalid contactless result"
            )
        }

        return PaymentMethodData.newEncryptedEmvData(emvBlob, encryptedTrack2, cryptogram)
    }

    override fun connectReader(reader: Reader): Reader {
        val cotsReader = reader.cotsDevice
            ?: throw TerminalException(
                TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                "Invalid reader"
            )
        // Get the CotsReader class by reflection
        val cotsReaderClass = Class.forName("com.stripe.cots.CotsReader")
        // Invoke the CotsAdapter connectReader method
        val connectReaderMethod = getCotsAdapterMethod("connectReader", cotsReaderClass)
        // The status manager is told only after the library call returns, so a failed connect
        // leaves the recorded status untouched.
        connectReaderMethod.invoke(adapter, cotsReader)
        statusManager.connected(reader)
        return reader
    }

    override fun disconnectReader() {
        // Get the disconnectReader method by reflection
        val disconnectReaderMethod = getCotsAdapterMethod("disconnectReader")
        disconnectReaderMethod.invoke(adapter)
        // As with connecting, the expected disconnect is recorded only after the library call
        // returns.
        statusManager.expectedDisconnect()
    }

    override fun discoverReaders(
        config: DiscoveryConfiguration,
        listener: DiscoveryListener
    ) {
        // The operation is stored before execute runs, so cancelDiscoverReaders can find it while
        // execute is still in progress.
        operationInProgress = DiscoverReadersOperation(listener)
        operationInProgress.execute()
    }

    override fun installUpdate(
        update: ReaderSoftwareUpdate,
        listener: ReaderSoftwareUpdateListener
    ) {
        throw TerminalException(
            TerminalException.TerminalErrorCode.UNSUPPORTED_OPERATION,
            "The COTS adapter doesn't support updates"
        )
    }

    /**
     * Looks up a public method by exact name and parameter types on every call, with no caching.
     * Class.forName or getMethod throws if the library class or that signature is missing.
     */
    private fun getCotsAdapterMethod(name: String, vararg arguments: Class<*>): Method {
        val cotsAdapter = Class.forName("com.stripe.cots.CotsAdapter")
        return cotsAdapter.getMethod(name, *arguments)
    }

    private inner class DiscoverReadersOperation internal constructor(
        private val listener: DiscoveryListener
    ) : ReaderOperation<Unit>() {
        override fun execute() {
            // The library's discoverReaders result is wrapped as a single Reader, so the listener
            // always gets a list with exactly one COTS_DEVICE entry.
            val cotsReader = getCotsAdapterMethod("discoverReaders")
                .invoke(adapter)
            val reader = Reader(
                null,
                cotsReader,
                DeviceType.COTS_DEVICE,
                null,
                false
            )
            listener.onUpdateDiscoveredReaders(Lists.newArrayList(reader))
            // execute ends by calling get on the operation itself, and cancel is the only code
            // here that sets its result.
            super.get()
        }

        fun cancel(force: Boolean) {
            // A forced cancel completes the operation with a null result and skips the disconnect.
            // Otherwise the library is disconnected first and the operation fails with CANCELED.
            if (force) {
                super.set(null)
            } else {
                // Disconnect, then fail the operation as canceled
                getCotsAdapterMethod("disconnectReader").invoke(adapter)
                setException(
                    TerminalException(
                        TerminalException.TerminalErrorCode.CANCELED,
                        "DiscoverReaders was canceled by the user"
                    )
                )
            }
        }
    }

    private companion object {
        init {
            Log.getLogger(BbposBluetoothAdapter::class.java)
        }
    }
}
