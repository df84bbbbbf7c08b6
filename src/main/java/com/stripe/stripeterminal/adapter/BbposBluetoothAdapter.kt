/*
 * Drives a BBPOS card reader over Bluetooth by turning each terminal request into an operation
 * object that starts a call on the device or OTA controller and then returns get(). The controller
 * later calls back into the on* methods. These find the live operation through operationInProgress
 * and finish it with set or setException, or pass prompts and progress to the caller's listener.
 * Each entry point therefore stores its operation in operationInProgress before calling execute,
 * so callbacks that arrive while the request is pending reach it. Connection status, reader events
 * and low-battery warnings go to TerminalStatusManager.
 */
package com.stripe.stripeterminal.adapter

import android.bluetooth.BluetoothDevice
import com.google.common.collect.Queues
import com.stripe.bbpos.bbdevice.BBDeviceController
import com.stripe.bbpos.bbdevice.ota.BBDeviceControllerNotSetException
import com.stripe.bbpos.bbdevice.ota.BBDeviceNotConnectedException
import com.stripe.bbpos.bbdevice.ota.BBDeviceOTAController
import com.stripe.bbpos.bbdevice.ota.NoInternetConnectionException
import com.stripe.bbpos.bbdevice.ota.OTAServerURLNotSetException
import com.stripe.stripeterminal.TerminalStatusManager
import com.stripe.stripeterminal.bbpos.BbposDeviceController
import com.stripe.stripeterminal.callable.DiscoveryListener
import com.stripe.stripeterminal.callable.ReaderDisplayListener
import com.stripe.stripeterminal.callable.ReaderSoftwareUpdateListener
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.DeviceType
import com.stripe.stripeterminal.model.external.DiscoveryConfiguration
import com.stripe.stripeterminal.model.external.PaymentIntent
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage
import com.stripe.stripeterminal.model.external.ReaderEvent
import com.stripe.stripeterminal.model.external.ReaderInputOptions
import com.stripe.stripeterminal.model.external.ReaderSoftwareUpdate
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.internal.PaymentMethodData
import com.stripe.stripeterminal.model.internal.ReaderInfo
import com.stripe.stripeterminal.model.internal.ReaderTargetVersion
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.Timer
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.schedule

/**
 * This adapter drives interactions with BBPos readers
 */
internal class BbposBluetoothAdapter(
    private val bbDeviceController: BbposDeviceController,
    private val bbDeviceOtaController: BBDeviceOTAController,
    private val statusManager: TerminalStatusManager
) : Adapter(LOGGER) {
    companion object {
        /**
         * Shared logger, passed to the Adapter superclass and also used by the inner operations,
         * for example to log a connected reader's software version.
         */
        private val LOGGER = Log.getLogger(BbposBluetoothAdapter::class.java)
    }

    // Checks whether a connected reader has any software updates available
    @Throws(TerminalException::class)
    override fun checkForUpdate(): ReaderSoftwareUpdate? {
        LOGGER.d("checkForUpdate")
        // Assigned before execute so that onReturnTargetVersion, which checks operationInProgress,
        // can find this operation once the OTA controller replies.
        operationInProgress = CheckForUpdateOperation()
        return (operationInProgress as CheckForUpdateOperation).execute()
    }

    // Cancels the check card method that occurs during payment method collection
    override fun cancelCollectPaymentMethod() {
        // Only asks the device controller to stop the card check; the pending
        // CollectPaymentMethodOperation is finished later, with CANCELED, if the controller
        // reports the cancel through onCancelCollectPaymentMethod.
        bbDeviceController.cancelCheckCard()
    }

    // Cancels the discover readers operation
    override fun cancelDiscoverReaders(completed: Boolean) {
        // Compared by exact class: an idle adapter (NullOperation) records the request in
        // operationToCancel, so the next DiscoverReadersOperation.execute throws CANCELED instead
        // of scanning. For a running discovery, completed=true ends it normally and false ends it
        // with CANCELED.
        if (operationInProgress.javaClass == NullOperation::class.java) {
            // If no operation is in progress, then cancel the next discover operation.
            operationToCancel = DiscoverReadersOperation::class.java
        } else if (verifyOperationInProgress(DiscoverReadersOperation::class.java)) {
            (operationInProgress as DiscoverReadersOperation).cancel(completed)
        }
    }

    // Card collection flow
    @Throws(TerminalException::class)
    override fun collectPaymentMethod(paymentIntent: PaymentIntent, listener: ReaderDisplayListener): PaymentMethodData {
        LOGGER.d("collectPaymentMethod")
        // forReusableCard is false here, so the check-card mode built in createDataFromIntent
        // allows tap as well as swipe and insert.
        operationInProgress = CollectPaymentMethodOperation(paymentIntent, false, listener)
        return (operationInProgress as CollectPaymentMethodOperation).execute()
    }

    // Connects to a reader
    @Throws(TerminalException::class)
    override fun connectReader(reader: Reader): Reader {
        LOGGER.d("connectReader")
        // The status manager hears about the attempt before the Bluetooth connect starts;
        // statusManager.connected is called later, from ConnectReaderOperation.onReportReaderInfo.
        statusManager.connecting(reader)
        operationInProgress = ConnectReaderOperation(reader)
        return (operationInProgress as ConnectReaderOperation).execute()
    }

    // Disconnects from a reader
    @Throws(TerminalException::class)
    override fun disconnectReader() {
        LOGGER.d("disconnectReader")
        // Stored before disconnectBT runs so that onDisconnectReader finds a
        // DisconnectReaderOperation and treats the drop as expected rather than failing an
        // operation.
        operationInProgress = DisconnectReaderOperation()
        (operationInProgress as DisconnectReaderOperation).execute()
    }

    // Discovery flow
    @Throws(TerminalException::class)
    override fun discoverReaders(config: DiscoveryConfiguration, listener: DiscoveryListener) {
        LOGGER.d("discoverReaders")
        operationInProgress = DiscoverReadersOperation(config, listener)
        // The discovery result is set by cancel, called from cancelDiscoverReaders or the timeout
        // timer, or by onFailure; readers found meanwhile reach the listener through
        // onDiscoverReaders.
        operationInProgress.execute()
    }

    // Installs a reader software update
    @Throws(TerminalException::class)
    override fun installUpdate(update: ReaderSoftwareUpdate, listener: ReaderSoftwareUpdateListener) {
        LOGGER.d("installUpdate")
        operationInProgress = InstallUpdateOperation(update, listener)
        // Runs the first queued install step; each later step is started from
        // onCompleteUpdateStep.
        operationInProgress.execute()
    }

    /*
     * Callbacks from the BbposDeviceController
     */

    // The card/payment method is cancelled by the user after [collectPaymentMethod] is called.
    fun onCancelCollectPaymentMethod() {
        // Acts only when verifyOperationInProgress accepts a CollectPaymentMethodOperation, which
        // is then ended with CANCELED.
        if (verifyOperationInProgress(CollectPaymentMethodOperation::class.java)) {
            (operationInProgress as CollectPaymentMethodOperation).completeCancel()
        }
    }

    // A payment method is collected by the user and ready to be processed after [collectPaymentMethod] is called.
    fun onCollectPaymentMethod(data: PaymentMethodData) {
        if (verifyOperationInProgress(CollectPaymentMethodOperation::class.java)) {
            (operationInProgress as CollectPaymentMethodOperation).set(data)
        }
    }

    // Proceeds to the next step of an update
    fun onCompleteUpdateStep() {
        // Each completed step reported by the controller advances InstallUpdateOperation to its
        // next queued step, or finishes it once the queue is empty.
        if (verifyOperationInProgress(InstallUpdateOperation::class.java)) {
            (operationInProgress as InstallUpdateOperation).runNextInstallStep()
        }
    }

    // A connect device call was successfully received
    fun onConnectDevice(device: BluetoothDevice) {
        if (verifyOperationInProgress(ConnectReaderOperation::class.java)) {
            (operationInProgress as ConnectReaderOperation).onConnectDevice(device)
        }
    }

    // The bluetooth device disconnects, either as requested or unexpectedly
    fun onDisconnectReader() {
        // Exact class check: a drop during a requested disconnect completes that operation with
        // null and counts as expected. With any other operation current, including a connect or
        // discovery, the drop is reported as unexpected and that operation fails with
        // BLUETOOTH_DISCONNECTED through onFailure.
        if (operationInProgress.javaClass == DisconnectReaderOperation::class.java) {
            statusManager.expectedDisconnect()
            (operationInProgress as DisconnectReaderOperation).set(null)
        } else {
            statusManager.unexpectedDisconnect()
            onFailure(TerminalException(
                TerminalException.TerminalErrorCode.BLUETOOTH_DISCONNECTED,
                "Bluetooth unexpectedly disconnected during operation."
            ))
        }
    }

    // Sends updates for readers discovered using [discoverReaders]
    fun onDiscoverReaders(readers: List<Reader>) {
        if (assertOperationInProgress(DiscoverReadersOperation::class.java)) {
            (operationInProgress as DiscoverReadersOperation).onUpdateDiscoveredReaders(readers)
        }
    }

    // Receives a generic failure from the BBPos reader
    fun onFailure(e: TerminalException) {
        // Fails whatever operation is current, regardless of its type; onDisconnectReader also
        // uses this path for unexpected drops.
        operationInProgress.setException(e)
    }

    // Reports that the connected reader has a low battery
    fun onReportLowBatteryWarning() {
        statusManager.reportLowBatteryWarning()
    }

    // Provides device information. This is called after [connectReader] is called.
    fun onReportReaderInfo(readerInfo: ReaderInfo) {
        if (assertOperationInProgress(ConnectReaderOperation::class.java)) {
            (operationInProgress as ConnectReaderOperation).onReportReaderInfo(readerInfo)
        }
    }

    // Sends incoming reader events to the status manager
    fun onReportReaderEvent(event: ReaderEvent) {
        statusManager.reportReaderEvent(event)
    }

    // Sends a progress update for the current update step
    fun onReportUpdateProgress(progress: Float) {
        // Forwarded only while an install is in progress; the operation turns the per-step value
        // into overall progress.
        if (verifyOperationInProgress(InstallUpdateOperation::class.java)) {
            (operationInProgress as InstallUpdateOperation).onReportUpdateProgress(progress)
        }
    }

    // Prompts the reader/UI to display a message during card/payment method collection
    fun onRequestDisplayReaderMessage(message: ReaderDisplayMessage) {
        if (assertOperationInProgress(CollectPaymentMethodOperation::class.java)) {
            (operationInProgress as CollectPaymentMethodOperation).onRequestDisplayReaderMessage(message)
        }
    }

    // Prompts the reader/UI for input during payment method collection
    fun onRequestReaderInput(options: ReaderInputOptions) {
        if (assertOperationInProgress(CollectPaymentMethodOperation::class.java)) {
            (operationInProgress as CollectPaymentMethodOperation).onRequestReaderInput(options)
        }
    }

    // Returns [ReaderTargetVersion] data used to generate a [ReaderSoftwareUpdate] object
    fun onReturnTargetVersion(version: ReaderTargetVersion?) {
        if (assertOperationInProgress(CheckForUpdateOperation::class.java)) {
            // A null target version becomes set(null), so checkForUpdate returns null. Otherwise
            // the update is built for the reader the status manager holds as connected, which the
            // !! requires to be non-null at this point.
            if (version == null) {
                (operationInProgress as CheckForUpdateOperation).set(null)
            } else {
                val update = ReaderSoftwareUpdate.create(statusManager.connectedReader!!, version)
                (operationInProgress as CheckForUpdateOperation).set(update)
            }
        }
    }

    /*
     * Operations
     */

    // Checks for an update available to a connected reader
    private inner class CheckForUpdateOperation : ReaderOperation<ReaderSoftwareUpdate?>() {
        // The map of params required to get target versions
        private val GET_TARGET_PARAMS = Hashtable<String, String>(mapOf(
            "forceUpdate" to "false",
            "vendorID" to "YOUR_VENDOR_ID",
            "vendorSecret" to "YOUR_VENDOR_SECRET",
            "appID" to "YOUR_APP_ID",
            "appSecret" to "YOUR_APP_SECRET"
        ))

        /**
         * Only starts the target-version request; the answer arrives through
         * onReturnTargetVersion. OTA controller exceptions become TerminalException codes: both
         * configuration errors map to READER_SOFTWARE_UPDATE_FAILED, a missing reader to the
         * reader-error code and no internet to the server-error code. These are thrown straight to
         * the checkForUpdate caller, not passed through setException.
         */
        @Throws(TerminalException::class)
        override fun execute(): ReaderSoftwareUpdate? {
            try {
                bbDeviceOtaController.getTargetVersionWithData(GET_TARGET_PARAMS)
            } catch (e: BBDeviceControllerNotSetException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: OTAServerURLNotSetException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: BBDeviceNotConnectedException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
                    "Update failed since there is no connected reader"
                )
            } catch (e: NoInternetConnectionException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
                    "Update failed due to lack of internet connection"
                )
            }

            // Reached only when the request started without throwing.
            return get()
        }
    }

    // Collects a payment method
    private inner class CollectPaymentMethodOperation(
        private val intent: PaymentIntent,
        private val forReusableCard: Boolean,
        private val listener: ReaderDisplayListener
    ) : ReaderOperation<PaymentMethodData>() {
        @Throws(TerminalException::class)
        override fun execute(): PaymentMethodData {
            val transactionConfig = createDataFromIntent(intent, forReusableCard)
            // startEmv begins the card check. The payment method comes back through
            // onCollectPaymentMethod and a user cancel through onCancelCollectPaymentMethod;
            // display and input prompts arrive through the two forwarders below.
            bbDeviceController.startEmv(transactionConfig)
            return get()
        }

        internal fun completeCancel() {
            // Ends the collection with the CANCELED code instead of completing it with payment
            // data.
            setException(TerminalException(
                TerminalException.TerminalErrorCode.CANCELED,
                "CollectPaymentMethod was canceled by the user"
            ))
        }

        /**
         * Called only while this operation is current; the message goes straight to the listener
         * given to collectPaymentMethod.
         */
        internal fun onRequestDisplayReaderMessage(message: ReaderDisplayMessage) {
            listener.onRequestReaderDisplayMessage(message)
        }

        internal fun onRequestReaderInput(options: ReaderInputOptions) {
            listener.onRequestReaderInput(options)
        }

        private fun createDataFromIntent(intent: PaymentIntent, forReusableCard: Boolean): Hashtable<String, Any?> {
            // intent.created is multiplied by 1000 because Date takes milliseconds; for example, a
            // created value of 60 becomes 60000 ms.
            val paymentDate = Date(intent.created * 1000)
            // The pattern yyMMddHHmmss gives 12 digits with no separators, two each for year,
            // month, day, hour, minute and second. Locale.US keeps the digits ASCII, and the JVM
            // default time zone applies because none is set.
            val dateFormat = SimpleDateFormat("yyMMddHHmmss", Locale.US)
            val formattedDate = dateFormat.format(paymentDate)

            val table = Hashtable<String, Any?>()
            table.put("emvOption", BBDeviceController.EmvOption.START)
            table.put("terminalTime", formattedDate)

            // Reusable-card collection leaves out tap; the payment path passes false and so gets
            // SWIPE_OR_INSERT_OR_TAP.
            if (forReusableCard) {
                table.put("checkCardMode", BBDeviceController.CheckCardMode.SWIPE_OR_INSERT)
            } else {
                table.put("checkCardMode", BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP)
            }
            // The currency code is fixed here rather than taken from the intent, while the amount
            // is copied from the intent.
            table.put("currencyCode", "840")
            table.put("amount", intent.amount)
            table.put("transactionType", BBDeviceController.TransactionType.GOODS)

            return table
        }
    }

    // Connects to a reader
    private inner class ConnectReaderOperation(private val reader: Reader) : ReaderOperation<Reader>() {
        private var device: BluetoothDevice? = null

        @Throws(TerminalException::class)
        override fun execute(): Reader {
            // Copied to a local so the when branch can smart-cast it to a non-null device for
            // connectBT.
            val readerDevice = reader.device
            when (readerDevice) {
                null -> {
                    // With no Bluetooth device, nothing is sent to the controller and the
                    // exception is recorded before get() is reached.
                    setException(TerminalException(TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "Connect reader failed unexpectedly"))
                }
                else -> bbDeviceController.connectBT(readerDevice)
            }
            return get()
        }

        /**
         * Second stage of a connect: the Bluetooth link is up, so the device is kept for building
         * the Reader, and a device-info request is sent, which is answered through
         * onReportReaderInfo.
         */
        internal fun onConnectDevice(device: BluetoothDevice) {
            this.device = device
            bbDeviceController.getDeviceInfo()
        }

        internal fun onReportReaderInfo(info: ReaderInfo) {
            // A null device means reader info arrived before onConnectDevice stored a device, so
            // the connect fails with UNEXPECTED_SDK_ERROR.
            when (device) {
                null -> {
                    setException(TerminalException(TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                        "Connect reader failed unexpectedly"))
                }
                else -> {
                    // The Reader is built from the stored Bluetooth device and the reported info,
                    // with the device type fixed to CHIPPER_2X. The status manager is told it is
                    // connected before set completes connectReader.
                    val reader = Reader(device!!, null, DeviceType.CHIPPER_2X, info)
                    LOGGER.i(null,
                        "reader_software_version",
                        reader.softwareVersion)
                    statusManager.connected(reader)
                    set(reader)
                }
            }
        }
    }

    // Disconnects from a reader
    private inner class DisconnectReaderOperation() : ReaderOperation<Void?>() {
        @Throws(TerminalException::class)
        override fun execute(): Void? {
            // Completion comes from onDisconnectReader, which calls set(null) when it finds this
            // operation current.
            bbDeviceController.disconnectBT()
            return get()
        }
    }

    // Discover and list available readers
    internal inner class DiscoverReadersOperation(
        private val config: DiscoveryConfiguration,
        private val listener: DiscoveryListener
    ) : ReaderOperation<Void?>() {
        @Throws(TerminalException::class)
        override fun execute(): Void? {
            // Cancel an operation before it begins if it was requested to be canceled before invoking
            if (operationToCancel == DiscoverReadersOperation::class.java) {
                operationToCancel = null // reset value
                throw TerminalException(
                    TerminalException.TerminalErrorCode.CANCELED,
                    "DiscoverReaders was canceled by the user"
                )
            }

            bbDeviceController.startBLEScan(listener, config)

            // A timeout of 0 schedules nothing, so the scan runs until cancelDiscoverReaders or a
            // failure ends it. Otherwise the value is in seconds; for example, 15 becomes a 15000
            // ms delay.
            if (config.timeout != 0) {
                // Stop discovering once the timeout has elapsed
                Timer().schedule(config.timeout * 1000L) {
                    // The identity check keeps a late timer from cancelling a newer operation that
                    // has since replaced this one. A timeout counts as completed, so discovery
                    // ends without an error.
                    if (operationInProgress === this@DiscoverReadersOperation) {
                        this@DiscoverReadersOperation.cancel(true)
                    }
                }
            }

            return get()
        }

        internal fun cancel(completed: Boolean) {
            // The scan is stopped in both cases; completed then chooses between a normal finish
            // with null and a CANCELED error.
            bbDeviceController.stopBLEScan()
            if (completed) {
                set(null)
            } else {
                setException(
                    TerminalException(
                        TerminalException.TerminalErrorCode.CANCELED,
                        "DiscoverReaders was canceled by the user"
                    )
                )
            }
        }

        /**
         * Passes each batch of readers reported by the controller to the listener given to
         * discoverReaders.
         */
        internal fun onUpdateDiscoveredReaders(readers: List<Reader>) {
            listener.onUpdateDiscoveredReaders(readers)
        }
    }

    // Installs a reader software update on a connected reader, one step at a time
    internal inner class InstallUpdateOperation(
        update: ReaderSoftwareUpdate,
        private val listener: ReaderSoftwareUpdateListener
    ) : ReaderOperation<Void?>() {
        /**
         * The same request parameters go to every install step; forceUpdate is a Boolean here,
         * while GET_TARGET_PARAMS holds it as the string "false".
         */
        internal val UPDATE_PARAMS = Hashtable<String, Any>(mapOf(
            "forceUpdate" to false,
            "vendorID" to "YOUR_VENDOR_ID",
            "vendorSecret" to "YOUR_VENDOR_SECRET",
            "appID" to "YOUR_APP_ID",
            "appSecret" to "YOUR_APP_SECRET"
        ))
        /**
         * Pending steps in the order init queues them: key, then config, then firmware. Parts the
         * update lacks get no step.
         */
        private val installSteps: LinkedBlockingQueue<InstallStep> = Queues.newLinkedBlockingQueue()
        /**
         * Number of finished steps; runNextInstallStep raises it and onReportUpdateProgress uses
         * it to place progress.
         */
        private var completedSteps = 0
        /**
         * Fixed at the end of init to the number of queued steps, so it stays the denominator
         * while the queue drains.
         */
        private val totalSteps: Int

        init {
            if (update.hasKeyUpdate()) {
                installSteps.add(object : InstallStep {
                    override fun startInstall() {
                        bbDeviceOtaController.startKeyUpdate(UPDATE_PARAMS)
                    }
                })
            }
            if (update.hasConfigUpdate()) {
                installSteps.add(object : InstallStep {
                    override fun startInstall() {
                        bbDeviceOtaController.startConfigUpdate(UPDATE_PARAMS)
                    }
                })
            }
            if (update.hasFirmwareUpdate()) {
                installSteps.add(object : InstallStep {
                    override fun startInstall() {
                        bbDeviceOtaController.startFirmwareUpdate(UPDATE_PARAMS)
                    }
                })
            }
            // An update with no key, config or firmware part is failed at once with
            // UNEXPECTED_SDK_ERROR.
            if (installSteps.isEmpty()) {
                setException(TerminalException(
                    TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    "Attempted to install empty update object."))
            }
            totalSteps = installSteps.size
        }

        @Throws(TerminalException::class)
        override fun execute(): Void? {
            // Starts the first step; a TerminalException from run propagates out of execute to the
            // installUpdate caller.
            installSteps.remove().run()
            return get()
        }

        /**
         * Called once per finished step, so the count rises before the queue is checked; with no
         * step left, the operation completes with null.
         */
        internal fun runNextInstallStep() {
            completedSteps += 1
            if (installSteps.isEmpty()) {
                set(null)
            } else {
                // A failure to start a later step is recorded through setException, because this
                // code runs from a controller callback rather than from the installUpdate caller.
                try {
                    installSteps.remove().run()
                } catch (e: TerminalException) {
                    setException(e)
                }
            }
        }

        internal fun onReportUpdateProgress(progress: Float) {
            // Steps carry equal weight: with 3 steps, 1 completed and a step progress of 0.5, this
            // reports (1 + 0.5) / 3 = 0.5, using Float division.
            listener.onReportReaderSoftwareUpdateProgress((completedSteps + progress) / totalSteps)
        }
    }

    // A single step of a reader software update
    internal interface InstallStep {
        @Throws(
            BBDeviceControllerNotSetException::class,
            OTAServerURLNotSetException::class,
            BBDeviceNotConnectedException::class,
            NoInternetConnectionException::class
        )
        /**
         * Implementations only start a step on the OTA controller; completion is reported later
         * through onCompleteUpdateStep.
         */
        fun startInstall()

        @Throws(TerminalException::class)
        fun run() {
            // Maps each OTA controller exception to the same TerminalException codes and messages
            // that CheckForUpdateOperation.execute uses, so callers of run handle only
            // TerminalException.
            try {
                startInstall()
            } catch (e: BBDeviceControllerNotSetException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: OTAServerURLNotSetException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED,
                    "Update failed due to configuration error"
                )
            } catch (e: BBDeviceNotConnectedException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
                    "Update failed since there is no connected reader"
                )
            } catch (e: NoInternetConnectionException) {
                throw TerminalException(
                    TerminalException.TerminalErrorCode.READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
                    "Update failed due to lack of internet connection"
                )
            }
        }
    }
}
