/*
 * Translates callbacks from the card reader SDK's BBDeviceController into calls on
 * BbposBluetoothAdapter, which receives every discovery, connection, card-input, payment-data,
 * display and failure event. Each callback first logs its arguments through one of the redact
 * helpers, which reduce strings to their length, hashtables to their keys and Bluetooth devices to
 * their names; most callbacks then do nothing else. Failures from scanning, card reads,
 * transaction results and device errors are turned into a TerminalErrorCode and reported through
 * fail. The swipeReason field carries state from onRequestDisplayText, which sets it, to
 * onReturnCheckCardResult, which attaches it to swiped card data. The controller field is used
 * only to answer the reader's application-selection and online-processing requests.
 */
package com.stripe.stripeterminal.bbpos

import android.bluetooth.BluetoothDevice
import com.google.common.collect.Lists
import com.stripe.bbpos.bbdevice.BBDeviceController
import com.stripe.bbpos.bbdevice.BBDeviceController.AccountSelectionResult
import com.stripe.bbpos.bbdevice.BBDeviceController.BatteryStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.CheckCardMode
import com.stripe.bbpos.bbdevice.BBDeviceController.CheckCardResult
import com.stripe.bbpos.bbdevice.BBDeviceController.ContactlessStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.ContactlessStatusTone
import com.stripe.bbpos.bbdevice.BBDeviceController.DisplayPromptResult
import com.stripe.bbpos.bbdevice.BBDeviceController.DisplayText
import com.stripe.bbpos.bbdevice.BBDeviceController.Error
import com.stripe.bbpos.bbdevice.BBDeviceController.FunctionKey
import com.stripe.bbpos.bbdevice.BBDeviceController.NfcDetectCardResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PhoneEntryResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PinEntryResult
import com.stripe.bbpos.bbdevice.BBDeviceController.PinEntrySource
import com.stripe.bbpos.bbdevice.BBDeviceController.PrintResult
import com.stripe.bbpos.bbdevice.BBDeviceController.SessionError
import com.stripe.bbpos.bbdevice.BBDeviceController.TerminalSettingStatus
import com.stripe.bbpos.bbdevice.BBDeviceController.TransactionResult
import com.stripe.bbpos.bbdevice.BBDeviceController.VASResult
import com.stripe.bbpos.bbdevice.CAPK
import com.stripe.stripeterminal.adapter.BbposBluetoothAdapter
import com.stripe.stripeterminal.log.Log
import com.stripe.stripeterminal.model.external.DeviceType
import com.stripe.stripeterminal.model.external.Reader
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.INSERT_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.INSERT_OR_SWIPE_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.MULTIPLE_CONTACTLESS_CARDS_DETECTED
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.REMOVE_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.RETRY_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.SWIPE_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.TRY_ANOTHER_CARD
import com.stripe.stripeterminal.model.external.ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD
import com.stripe.stripeterminal.model.external.ReaderEvent.CARD_INSERTED
import com.stripe.stripeterminal.model.external.ReaderEvent.CARD_REMOVED
import com.stripe.stripeterminal.model.external.ReaderInputOptions
import com.stripe.stripeterminal.model.external.ReaderInputOptions.ReaderInputOption
import com.stripe.stripeterminal.model.external.TerminalException
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.BLUETOOTH_ERROR
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.BLUETOOTH_PERMISSION_DENIED
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.BLUETOOTH_SCAN_TIMED_OUT
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.CARD_INSERT_NOT_READ
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.CARD_SWIPE_NOT_READ
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.LOCATION_SERVICES_DISABLED
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.NOT_CONNECTED_TO_READER
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.READER_BUSY
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.READER_COMMUNICATION_ERROR
import com.stripe.stripeterminal.model.external.TerminalException.TerminalErrorCode.UNEXPECTED_SDK_ERROR
import com.stripe.stripeterminal.model.internal.EmvResult
import com.stripe.stripeterminal.model.internal.PaymentMethodData
import com.stripe.stripeterminal.model.internal.SwipeReason
import com.stripe.stripeterminal.model.internal.makers.ReaderInfoMaker
import java.util.Hashtable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BbposDeviceControllerListener @Inject constructor(): BBDeviceController.BBDeviceControllerListener {
    companion object {
        /**
         * One logger for the whole class; every callback writes to it at debug level only.
         */
        private val LOGGER = Log.getLogger(BbposDeviceControllerListener::class.java)
    }

    /**
     * Read only by onRequestSelectApplication and onRequestOnlineProcess. It must be assigned
     * before the reader can make those requests, because reading an unassigned lateinit property
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var controller: BbposDeviceController
    /**
     * Target of every event this listener forwards. It must be assigned before any callback that
     * does more than log, for the same lateinit reason as controller.
     */
    internal lateinit var adapter: BbposBluetoothAdapter
    /**
     * Tag attached to swiped card data in onReturnCheckCardResult. It starts as CHIP_ERROR, is
     * switched to EMPTY_CANDIDATE_LIST by the no-EMV-apps and transaction-limit prompts, and goes
     * back to CHIP_ERROR on PRESENT_CARD. The value persists between calls until one of those
     * prompts changes it.
     */
    private var swipeReason = SwipeReason.CHIP_ERROR

    /**
     * Converts the reader's accepted input modes into ReaderInputOptions and asks the adapter to
     * prompt for them. For example, SWIPE_OR_TAP becomes [SWIPE, TAP].
     */
    override fun onWaitingForCard(checkCardMode: CheckCardMode) {
        LOGGER.d("onWaitingForCard($checkCardMode)")
        try {
            adapter.onRequestReaderInput(checkCardMode.toReaderInputOptions())
        } catch (e: TerminalException) {
            adapter.onFailure(e)
        }
    }

    override fun onWaitingReprintOrPrintNext() {
        LOGGER.d("onWaitingReprintOrPrintNext()")
        // no-op
    }

    /**
     * Every device found becomes a Reader of type CHIPPER_2X with its other constructor arguments
     * null. An empty scan result still calls onDiscoverReaders, with an empty list.
     */
    override fun onBTReturnScanResults(devices: MutableList<BluetoothDevice>) {
        LOGGER.d("onBTReturnScanResults(${devices.redact()})")
        adapter.onDiscoverReaders(
            devices.map {
                Reader(it, null, DeviceType.CHIPPER_2X, null)
            }
        )
    }

    override fun onBTScanTimeout() {
        LOGGER.d("onBTScanTimeout()")
        // A timeout is reported as a failure, not as a discovery with no readers.
        fail(BLUETOOTH_SCAN_TIMED_OUT, "Bluetooth scan timed out.")
    }

    override fun onBTConnected(btDevice: BluetoothDevice) {
        LOGGER.d("onBTConnected(${btDevice.name})")
        // The adapter gets the connected BluetoothDevice itself; only its name is logged.
        adapter.onConnectDevice(btDevice)
    }

    override fun onBTDisconnected() {
        LOGGER.d("onBTDisconnected()")
        adapter.onDisconnectReader()
    }

    override fun onBTRequestPairing() {
        LOGGER.d("onBTRequestPairing")
        // no-op
    }

    override fun onUsbConnected() {
        LOGGER.d("onUsbConnected()")
        // no-op
    }

    override fun onUsbDisconnected() {
        LOGGER.d("onUsbDisconnected()")
        // no-op
    }

    override fun onSerialConnected() {
        LOGGER.d("onSerialConnected()")
        // no-op
    }

    override fun onSerialDisconnected() {
        LOGGER.d("onSerialDisconnected()")
        // no-op
    }

    /**
     * Only MSR, NOT_ICC, BAD_SWIPE and MAG_HEAD_FAIL are acted on. Every other result falls into
     * the empty else branch, so chip and tap outcomes must reach the adapter through other
     * callbacks such as onRequestOnlineProcess.
     */
    override fun onReturnCheckCardResult(checkCardResult: CheckCardResult, decodeData: Hashtable<String, String>) {
        LOGGER.d("onReturnCheckCardResult($checkCardResult, ${decodeData.redact()})")
        when (checkCardResult) {
            CheckCardResult.MSR -> {
                // swipeReason is whatever the last display prompt left it as. For example, after a
                // NO_EMV_APPS prompt, a following swipe is sent with EMPTY_CANDIDATE_LIST; if no
                // prompt changed it, the swipe is sent with CHIP_ERROR.
                adapter.onCollectPaymentMethod(PaymentMethodData.newMsrData(decodeData, swipeReason))
            }
            CheckCardResult.NOT_ICC -> {
                fail(CARD_INSERT_NOT_READ, "The card presented can not be inserted.")
            }
            // A bad swipe and a magnetic head failure are reported with the same code and message.
            CheckCardResult.BAD_SWIPE,
            CheckCardResult.MAG_HEAD_FAIL -> {
                fail(CARD_SWIPE_NOT_READ, "Failed to read card data via swipe.")
            }
            else -> {}
        }
    }

    override fun onReturnCancelCheckCardResult(isSuccess: Boolean) {
        LOGGER.d("onReturnCancelCheckCardResult($isSuccess)")
        // The adapter is notified whether or not the cancel succeeded; isSuccess is only logged.
        adapter.onCancelCollectPaymentMethod()
    }

    override fun onReturnDeviceInfo(result: Hashtable<String, String>) {
        LOGGER.d("onReturnDeviceInfo(${result.redact()})")
        // The full device-info table goes to ReaderInfoMaker; the log shows only its keys.
        adapter.onReportReaderInfo(ReaderInfoMaker.from(result))
    }

    override fun onReturnTransactionResult(transactionResult: TransactionResult) {
        LOGGER.d("onReturnTransactionResult($transactionResult)")
        when (transactionResult) {
            // APPROVED and DECLINED report nothing here, so the decline that
            // onRequestOnlineProcess sends back does not surface as a failure when the reader
            // reports it as DECLINED.
            TransactionResult.APPROVED,
            TransactionResult.DECLINED -> { }
            TransactionResult.CANCELED -> {
                fail(TerminalErrorCode.CANCELED, "Payment was canceled")
            }
            // Card-level refusals all collapse into PAYMENT_DECLINED_BY_READER with one message.
            TransactionResult.NOT_ICC,
            TransactionResult.NO_EMV_APPS,
            TransactionResult.CARD_BLOCKED,
            TransactionResult.CARD_SCHEME_NOT_MATCHED,
            TransactionResult.TERMINATED -> {
                fail(
                    TerminalErrorCode.PAYMENT_DECLINED_BY_READER,
                    "Payment was declined by reader"
                )
            }
            // Both timeout results map to CARD_READ_TIMED_OUT. CANCELED_OR_TIMEOUT is treated as a
            // timeout, not as CANCELED.
            TransactionResult.TIMEOUT,
            TransactionResult.CANCELED_OR_TIMEOUT -> {
                fail(TerminalErrorCode.CARD_READ_TIMED_OUT, "Timeout during card read")
            }
            TransactionResult.ICC_CARD_REMOVED -> {
                fail(TerminalErrorCode.CARD_REMOVED, "Card was removed unexpectedly")
            }
            // These results get the same code and message as the else branch below, so a listed
            // result and an unlisted one look identical to the adapter.
            TransactionResult.CAPK_FAIL,
            TransactionResult.SELECT_APP_FAIL,
            TransactionResult.DEVICE_ERROR,
            TransactionResult.APPLICATION_BLOCKED,
            TransactionResult.CARD_NOT_SUPPORTED,
            TransactionResult.CONDITION_NOT_SATISFIED,
            TransactionResult.INVALID_ICC_DATA,
            TransactionResult.MISSING_MANDATORY_DATA -> {
                fail(
                    TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    "Unexpected error during payment"
                )
            }
            else -> {
                // Any TransactionResult not named above ends up here and is reported as
                // UNEXPECTED_SDK_ERROR.
                fail(
                    TerminalErrorCode.UNEXPECTED_SDK_ERROR,
                    "Unexpected error during payment"
                )
            }
        }
    }

    override fun onReturnBatchData(tlv: String) {
        LOGGER.d("onReturnBatchData(${tlv.redact()})")
        // no-op
    }

    override fun onReturnReversalData(tlv: String) {
        LOGGER.d("onReturnReversalData(${tlv.redact()})")
        // no-op
    }

    override fun onReturnAmountConfirmResult(isSuccess: Boolean) {
        LOGGER.d("onReturnAmountConfirmResult($isSuccess)")
        // no-op
    }

    /**
     * Neither the PIN entry result nor its decoded data is forwarded; the log records only the
     * table's key names, never its values.
     */
    override fun onReturnPinEntryResult(pinEntryResult: PinEntryResult, decodeData: Hashtable<String, String>) {
        LOGGER.d("onReturnPinEntryResult($pinEntryResult, ${decodeData.redact()})")
        // no-op
    }

    override fun onReturnPrintResult(printResult: PrintResult) {
        LOGGER.d("onReturnPrintResult($printResult)")
        // no-op
    }

    override fun onReturnAccountSelectionResult(accType: AccountSelectionResult, data: Int) {
        LOGGER.d("onReturnAccountSelectionResult($accType, $data)")
        // no-op
    }

    override fun onReturnAmount(amount: Hashtable<String, String>) {
        LOGGER.d("onReturnAmount(${amount.redact()})")
        // no-op
    }

    override fun onReturnUpdateAIDResult(result: Hashtable<String, TerminalSettingStatus>) {
        LOGGER.d("onReturnUpdateAIDResult(${result.redact()})")
        // no-op
    }

    override fun onReturnUpdateGprsSettingsResult(isSuccess: Boolean, result: Hashtable<String, TerminalSettingStatus>) {
        LOGGER.d("onReturnUpdateGprsSettingsResult($isSuccess, ${result.redact()})")
        // no-op
    }

    override fun onReturnUpdateTerminalSettingResult(terminalSettingStatus: TerminalSettingStatus) {
        LOGGER.d("onReturnUpdateTerminalSettingsResult($terminalSettingStatus)")
        // no-op
    }

    override fun onReturnUpdateWiFiSettingsResult(isSuccess: Boolean, result: Hashtable<String, TerminalSettingStatus>) {
        LOGGER.d("onReturnUpdateWiFiSettingsResult($isSuccess, ${result.redact()})")
        // no-op
    }

    override fun onReturnReadAIDResult(tlv: Hashtable<String, Any>) {
        LOGGER.d("onReturnReadAIDResult(${tlv.redact()})")
        // no-op
    }

    override fun onReturnReadGprsSettingsResult(isSuccess: Boolean, setting: Hashtable<String, Any>) {
        LOGGER.d("onReturnReadGprsSettingsResult($isSuccess, ${setting.redact()})")
        // no-op
    }

    override fun onReturnReadTerminalSettingResult(settings: Hashtable<String, Any>) {
        LOGGER.d("onReturnReadTerminalSettingsResult(${settings.redact()})")
        // no-op
    }

    override fun onReturnReadWiFiSettingsResult(isSuccess: Boolean, settings: Hashtable<String, Any>) {
        LOGGER.d("onReturnReadWiFiSettingsResult($isSuccess, ${settings.redact()})")
        // no-op
    }

    override fun onReturnEnableAccountSelectionResult(isSuccess: Boolean) {
        LOGGER.d("onReturnEnableAccountSelectionResult($isSuccess)")
        // no-op
    }

    override fun onReturnEnableInputAmountResult(isSuccess: Boolean) {
        LOGGER.d("onReturnEnableInputAmountResult($isSuccess)")
        // no-op
    }

    override fun onReturnCAPKList(list: List<CAPK>) {
        LOGGER.d("onReturnCAPKList(${list.redact()})")
        // no-op
    }

    override fun onReturnCAPKDetail(capk: CAPK) {
        LOGGER.d("onReturnCAPKDetail($capk)")
        // no-op
    }

    override fun onReturnCAPKLocation(result: String) {
        LOGGER.d("onReturnCAPKLocation(${result.redact()})")
        // no-op
    }

    override fun onReturnUpdateCAPKResult(isSuccess: Boolean) {
        LOGGER.d("onReturnUpdateCAPKResult($isSuccess)")
        // no-op
    }

    override fun onReturnRemoveCAPKResult(isSuccess: Boolean) {
        LOGGER.d("onReturnRemoveCAPKResult($isSuccess)")
        // no-op
    }

    override fun onReturnEmvReportList(emvReport: Hashtable<String, String>) {
        LOGGER.d("onReturnEmvReportList(${emvReport.redact()})")
        // no-op
    }

    override fun onReturnEmvReport(emvReport: String) {
        LOGGER.d("onReturnEmvReport(${emvReport.redact()})")
        // no-op
    }

    override fun onReturnDisableAccountSelectionResult(isSuccess: Boolean) {
        LOGGER.d("onReturnDisableAccountSelectionResult($isSuccess)")
        // no-op
    }

    override fun onReturnDisableInputAmountResult(isSuccess: Boolean) {
        LOGGER.d("onReturnDisableInputAmountResult($isSuccess)")
        // no-op
    }

    /**
     * The phone number is logged as its length only. For example, a ten-digit number appears as
     * "[String length 10]".
     */
    override fun onReturnPhoneNumber(entryResult: PhoneEntryResult, phoneNumber: String) {
        LOGGER.d("onReturnPhoneNumber($entryResult, ${phoneNumber.redact()})")
        // no-op
    }

    override fun onReturnEmvCardDataResult(isSuccess: Boolean, data: String) {
        LOGGER.d("onReturnEmvCardDataResult($isSuccess, ${data.redact()})")
        // no-op
    }

    /**
     * A 16-digit card number is logged as "[String length 16]", so the digits themselves are not
     * written to the log.
     */
    override fun onReturnEmvCardNumber(isSuccess: Boolean, cardNumber: String) {
        LOGGER.d("onReturnEmvCardNumber($isSuccess, ${cardNumber.redact()})")
        // no-op
    }

    override fun onReturnEncryptPinResult(isSuccess: Boolean, decodeData: Hashtable<String, String>) {
        LOGGER.d("onReturnEncryptionPinResult($isSuccess, ${decodeData.redact()})")
        // no-op
    }

    override fun onReturnEncryptDataResult(isSuccess: Boolean, decodeData: Hashtable<String, String>) {
        LOGGER.d("onReturnEncryptDataResult($isSuccess, ${decodeData.redact()})")
        // no-op
    }

    override fun onReturnInjectSessionKeyResult(isSuccess: Boolean, data: Hashtable<String, String>) {
        LOGGER.d("onReturnInjectSessionKeyResult($isSuccess, ${data.redact()})")
        // no-op
    }

    override fun onReturnPowerOnIccResult(
        isSuccess: Boolean,
        atrData: String,
        keysString: String,
        result: Int
    ) {
        // ATR data and the keys string are reduced to their lengths; the Int result is logged as
        // is.
        LOGGER.d("onReturnPowerOnIccResult($isSuccess, ${atrData.redact()}, ${keysString.redact()}, $result)")
        // no-op
    }

    override fun onReturnPowerOffIccResult(isSuccess: Boolean) {
        LOGGER.d("onReturnPowerOffIccResult($isSuccess)")
        // no-op
    }

    override fun onReturnApduResult(isSuccess: Boolean, apduResp: Hashtable<String, Any>) {
        LOGGER.d("onReturnApduResult($isSuccess, ${apduResp.redact()})")
        // no-op
    }

    /**
     * Index 0 is sent whatever the list holds, including when it is empty. For example, with two
     * candidate applications the first listed one is used; the list contents are only logged.
     */
    override fun onRequestSelectApplication(appList: ArrayList<String>) {
        LOGGER.d("onRequestSelectApplication(${appList.redact()})")
        // always select the first application
        controller.selectApplication(0)
    }

    override fun onRequestSetAmount() {
        LOGGER.d("onRequestSetAmount()")
        // no-op
    }

    override fun onRequestPinEntry(pinEntrySource: PinEntrySource) {
        LOGGER.d("onRequestPinEntry($pinEntrySource)")
        // no-op
    }

    override fun onReturnSetPinPadButtonsResult(success: Boolean) {
        LOGGER.d("onReturnSetPinPadButtonsResult($success)")
        // no-op
    }

    override fun onRequestOnlineProcess(tlv: String) {
        LOGGER.d("onRequestOnlineProcess(${tlv.redact()})")
        // The EMV TLV reaches the adapter as payment method data before the reader is given its
        // online result, so the adapter already holds the card data when the reader's transaction
        // finishes.
        adapter.onCollectPaymentMethod(PaymentMethodData.newEmvData(tlv))

        // answer the reader's online process request with a decline
        controller.sendOnlineProcessResult(EmvResult.DECLINE.tlv)
    }

    override fun onRequestTerminalTime() {
        LOGGER.d("onRequestTerminalTime()")
        // no-op
    }

    override fun onRequestDisplayText(displayText: DisplayText) {
        LOGGER.d("onRequestDisplayText($displayText)")

        // Maps the reader's prompt to a ReaderDisplayMessage, or to null when nothing should be
        // shown. Some branches also update swipeReason or report a card event as a side effect.
        val message = when (displayText) {
            DisplayText.INSERT_CARD -> INSERT_CARD
            DisplayText.INSERT_OR_SWIPE_CARD -> INSERT_OR_SWIPE_CARD
            DisplayText.USE_MAG_STRIPE -> SWIPE_CARD
            DisplayText.NOT_ICC_CARD -> TRY_ANOTHER_READ_METHOD
            DisplayText.PRESENT_CARD_AGAIN -> RETRY_CARD
            DisplayText.MULTIPLE_CARDS_DETECTED -> MULTIPLE_CONTACTLESS_CARDS_DETECTED
            DisplayText.NOT_ACCEPTED -> TRY_ANOTHER_CARD
            // When the chip offers no EMV applications, later swipes are tagged
            // EMPTY_CANDIDATE_LIST and the user is asked to use another read method.
            DisplayText.NO_EMV_APPS -> {
                swipeReason = SwipeReason.EMPTY_CANDIDATE_LIST
                TRY_ANOTHER_READ_METHOD
            }
            DisplayText.APPLICATION_EXPIRED -> TRY_ANOTHER_CARD
            // These are the contactless counterparts of NO_EMV_APPS and get the same swipe tag and
            // message.
            DisplayText.CTL_NO_EMV_APPS,
            DisplayText.CTL_APP_NOT_SUPPORTED -> {
                swipeReason = SwipeReason.EMPTY_CANDIDATE_LIST
                TRY_ANOTHER_READ_METHOD
            }
            // This sets the swipe tag like the no-apps cases but shows no message.
            DisplayText.CTL_TRANSACTION_LIMIT_EXCEEDED -> {
                swipeReason = SwipeReason.EMPTY_CANDIDATE_LIST
                null
            }
            // Restores the default tag, so a swipe after a fresh PRESENT_CARD prompt is sent with
            // CHIP_ERROR again.
            DisplayText.PRESENT_CARD -> {
                swipeReason = SwipeReason.CHIP_ERROR
                null
            }
            DisplayText.REMOVE_CARD -> REMOVE_CARD

            // TRY_AGAIN is also reported as CARD_INSERTED. Neither branch shows a message, only
            // the reader event.
            DisplayText.CARD_INSERTED,
            DisplayText.TRY_AGAIN -> {
                adapter.onReportReaderEvent(CARD_INSERTED)
                null
            }
            // Removal is reported as a reader event; no REMOVE_CARD message is shown on this path.
            DisplayText.CARD_REMOVED -> {
                adapter.onReportReaderEvent(CARD_REMOVED)
                null
            }

            // These prompts produce no message. Because this when is an expression with no else
            // branch, it must name every DisplayText constant.
            DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
            DisplayText.APPROVED,
            DisplayText.APPROVED_PLEASE_SIGN,
            DisplayText.CALL_YOUR_BANK,
            DisplayText.DECLINED,
            DisplayText.TIMEOUT,
            DisplayText.TRANSACTION_TERMINATED,
            DisplayText.ENTER_PIN,
            DisplayText.INCORRECT_PIN,
            DisplayText.LAST_PIN_TRY,
            DisplayText.PIN_OK,
            DisplayText.PIN_TRY_LIMIT_EXCEEDED,
            DisplayText.AUTHORISING,
            DisplayText.ENTER_AMOUNT,
            DisplayText.FINAL_CONFIRM,
            DisplayText.PLEASE_WAIT,
            DisplayText.PROCESSING,
            DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE,
            DisplayText.SELECT_ACCOUNT,
            DisplayText.SHOW_THANK_YOU -> {
                null
            }
        }

        // Only a non-null message is passed to the adapter; null branches end the callback after
        // any side effect above.
        message?.let {
            adapter.onRequestDisplayReaderMessage(it)
        }
    }

    override fun onRequestDisplayAsterisk(asteriskNum: Int) {
        LOGGER.d("onRequestDisplayAsterisk($asteriskNum)")
        // no-op
    }

    override fun onRequestDisplayLEDIndicator(contactlessStatus: ContactlessStatus) {
        LOGGER.d("onRequestDisplayLEDIndicator($contactlessStatus)")
        // no-op
    }

    override fun onRequestProduceAudioTone(contactlessStatusTone: ContactlessStatusTone) {
        LOGGER.d("onRequestProduceAudioTone($contactlessStatusTone)")
        // no-op
    }

    override fun onRequestClearDisplay() {
        LOGGER.d("onRequestClearDisplay()")
        // no-op
    }

    override fun onRequestFinalConfirm() {
        LOGGER.d("onRequestFinalConfirm()")
        // no-op
    }

    override fun onRequestPrintData(index: Int, isReprint: Boolean) {
        LOGGER.d("onRequestPrintData($index, $isReprint)")
        // no-op
    }

    override fun onPrintDataCancelled() {
        LOGGER.d("onPrintDataCancelled()")
        // no-op
    }

    override fun onPrintDataEnd() {
        LOGGER.d("onPrintDataEnd()")
        // no-op
    }

    override fun onBatteryLow(batteryStatus: BatteryStatus) {
        LOGGER.d("onBatteryLow($batteryStatus)")
        // batteryStatus is not inspected; each call sends one warning, whatever level is reported.
        adapter.onReportLowBatteryWarning()
    }

    override fun onAudioDevicePlugged() {
        LOGGER.d("onAudioDevicePlugged()")
        // no-op
    }

    override fun onAudioDeviceUnplugged() {
        LOGGER.d("onAudioDeviceUnplugged()")
        // no-op
    }

    override fun onError(error: Error, message: String) {
        // The message is logged as its length only, but it is passed in full to the
        // TerminalException built by fail.
        LOGGER.d("onError($error, ${message.redact()}")

        when (error) {
            Error.BLUETOOTH_PERMISSION_DENIED -> {
                fail(BLUETOOTH_PERMISSION_DENIED, message)
            }
            Error.BLUETOOTH_LOCATION_PERMISSION_DENIED -> {
                fail(LOCATION_SERVICES_DISABLED, message)
            }
            // The failure is reported before the adapter is told the reader is gone, so it sees
            // the error first. The same order is used in every branch that disconnects.
            Error.COMM_LINK_UNINITIALIZED -> {
                fail(NOT_CONNECTED_TO_READER, message)
                adapter.onDisconnectReader()
            }
            // Transport problems (timeout, link error, CRC mismatch) become
            // READER_COMMUNICATION_ERROR without a disconnect.
            Error.TIMEOUT,
            Error.COMM_ERROR,
            Error.CRC_ERROR -> {
                fail(READER_COMMUNICATION_ERROR, message)
            }
            Error.DEVICE_BUSY -> {
                fail(READER_BUSY, message)
            }
            // After a Bluetooth start failure or missing Bluetooth 4 support, the reader is
            // treated as disconnected.
            Error.FAIL_TO_START_BT,
            Error.BTV4_NOT_SUPPORTED -> {
                fail(BLUETOOTH_ERROR, message)
                adapter.onDisconnectReader()
            }
            // USB, serial and audio link failures below all report UNEXPECTED_SDK_ERROR and then
            // disconnect the reader.
            Error.USB_DEVICE_NOT_FOUND,
            Error.USB_DEVICE_PERMISSION_DENIED,
            Error.USB_NOT_SUPPORTED -> {
                fail(UNEXPECTED_SDK_ERROR, message)
                adapter.onDisconnectReader()
            }
            Error.FAIL_TO_START_SERIAL,
            Error.SERIAL_PERMISSION_DENIED -> {
                fail(UNEXPECTED_SDK_ERROR, message)
                adapter.onDisconnectReader()
            }
            Error.AUDIO_PERMISSION_DENIED,
            Error.VOLUME_WARNING_NOT_ACCEPTED,
            Error.FAIL_TO_START_AUDIO -> {
                fail(UNEXPECTED_SDK_ERROR, message)
                adapter.onDisconnectReader()
            }

            // These errors report a failure but, unlike the link failures above, leave the
            // connection in place.
            Error.TAMPER,
            Error.CHANNEL_BUFFER_FULL,
            Error.CASHBACK_NOT_SUPPORTED,
            Error.HARDWARE_NOT_SUPPORTED,
            Error.CMD_NOT_AVAILABLE,
            Error.PCI_ERROR,
            Error.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE,
            Error.INPUT_OUT_OF_RANGE,
            Error.INPUT_INVALID_FORMAT,
            Error.INPUT_INVALID,
            Error.UNKNOWN -> {
                fail(UNEXPECTED_SDK_ERROR, message)
            }
            else -> {
                // Any Error value not named above is reported as UNEXPECTED_SDK_ERROR without a
                // disconnect.
                fail(UNEXPECTED_SDK_ERROR, message)
            }
        }
    }

    override fun onSessionInitialized() {
        LOGGER.d("onSessionInitialized()")
        // no-op
    }

    /**
     * Session errors are only logged; unlike onError, they never reach the adapter as failures.
     */
    override fun onSessionError(sessionError: SessionError, message: String) {
        LOGGER.d("onSessionError($sessionError, ${message.redact()})")
        // no-op
    }

    override fun onNoAudioDeviceDetected() {
        LOGGER.d("onNoAudioDeviceDetected()")
        // no-op
    }

    override fun onDeviceHere(isHere: Boolean) {
        LOGGER.d("onDeviceHere($isHere)")
        // no-op
    }

    override fun onPowerDown() {
        LOGGER.d("onPowerDown()")
        // no-op
    }

    override fun onPowerButtonPressed() {
        LOGGER.d("onPowerButtonPressed()")
        // no-op
    }

    override fun onDeviceReset() {
        LOGGER.d("onDeviceReset()")
        // no-op
    }

    override fun onEnterStandbyMode() {
        LOGGER.d("onEnterStandbyMode()")
        // no-op
    }

    override fun onReturnNfcDataExchangeResult(isSuccess: Boolean, nfcResp: Hashtable<String, String>) {
        LOGGER.d("onReturnNfcDataExchangeResult($isSuccess, ${nfcResp.redact()})")
        // no-op
    }

    override fun onReturnNfcDetectCardResult(
        nfcDetectCardResult: NfcDetectCardResult,
        data: Hashtable<String, Any>
    ) {
        LOGGER.d("onReturnNfcDetectCardResult($nfcDetectCardResult, ${data.redact()})")
        // no-op
    }

    override fun onReturnControlLEDResult(isSuccess: Boolean, terminalTime: String) {
        LOGGER.d("onReturnControlLEDResult($isSuccess, ${terminalTime.redact()})")
        // no-op
    }

    override fun onReturnVasResult(vasResult: VASResult, vasMap: Hashtable<String, Any>) {
        LOGGER.d("onReturnVasResult($vasResult, ${vasMap.redact()})")
        // no-op
    }

    override fun onRequestStartEmv() {
        LOGGER.d("onRequestStartEmv()")
        // no-op
    }

    override fun onDeviceDisplayingPrompt() {
        LOGGER.d("onDeviceDisplayingPrompt()")
        // no-op
    }

    override fun onRequestKeypadResponse() {
        LOGGER.d("onRequestKeypadResponse()")
        // no-op
    }

    override fun onReturnDisplayPromptResult(result: DisplayPromptResult) {
        LOGGER.d("onReturnDisplayPromptResult($result)")
        // no-op
    }

    override fun onReturnFunctionKey(result: FunctionKey) {
        LOGGER.d("onReturnFunctionKey($result)")
        // no-op
    }

    /**
     * All failures reported by this listener go through here, wrapped in a TerminalException. The
     * only exception is onWaitingForCard, which passes an already-built exception to the same
     * adapter.onFailure.
     */
    private fun fail(code: TerminalErrorCode, message: String) {
        adapter.onFailure(TerminalException(code, message))
    }

    /**
     * Hides content and keeps only the size. For example, "4242" becomes "[String length 4]".
     */
    private fun String.redact(): String = "[String length ${this.length}]"
    /**
     * Each element is printed with its toString, except Bluetooth devices, which are replaced by
     * their name. For example, two devices named A and B print as "[List: {A, B}]".
     */
    private fun List<Any?>.redact(): String {
        return this
            .map {
                when {
                    // The test compares classes exactly, so only objects whose runtime class is
                    // BluetoothDevice itself are replaced by their name; a null element prints as
                    // "null".
                    it?.javaClass == BluetoothDevice::class.java -> {
                        (it as BluetoothDevice).name
                    }
                    else -> it
                }
            }
            .joinToString(
                prefix = "[List: {",
                postfix = "}]",
                separator = ", "
            )
    }
    /**
     * Prints only the keys and drops every value. For example, a table {track2=..., ksn=...}
     * prints as "[Hashtable: {track2, ksn}]", in the Hashtable's own iteration order, which is not
     * defined.
     */
    private fun Hashtable<String, *>.redact(): String {
        return this.keys.joinToString(
            prefix = "[Hashtable: {",
            postfix = "}]",
            separator = ", "
        )
    }
    /**
     * Each supported CheckCardMode adds its options in the fixed order SWIPE, INSERT, TAP. For
     * example, INSERT_OR_TAP gives [INSERT, TAP].
     */
    private fun CheckCardMode.toReaderInputOptions(): ReaderInputOptions {
        // Guava's Lists.newArrayList returns a mutable, empty ArrayList that the branches below
        // append to.
        val readerInputOptions = Lists.newArrayList<ReaderInputOption>()
        when (this) {
            CheckCardMode.SWIPE_OR_INSERT -> {
                readerInputOptions.add(ReaderInputOption.SWIPE)
                readerInputOptions.add(ReaderInputOption.INSERT)
            }
            CheckCardMode.SWIPE -> {
                readerInputOptions.add(ReaderInputOption.SWIPE)
            }
            CheckCardMode.INSERT -> {
                readerInputOptions.add(ReaderInputOption.INSERT)
            }
            CheckCardMode.TAP -> {
                readerInputOptions.add(ReaderInputOption.TAP)
            }
            CheckCardMode.SWIPE_OR_TAP -> {
                readerInputOptions.add(ReaderInputOption.SWIPE)
                readerInputOptions.add(ReaderInputOption.TAP)
            }
            CheckCardMode.INSERT_OR_TAP -> {
                readerInputOptions.add(ReaderInputOption.INSERT)
                readerInputOptions.add(ReaderInputOption.TAP)
            }
            // The only mode that accepts all three input methods; the list becomes [SWIPE, INSERT,
            // TAP].
            CheckCardMode.SWIPE_OR_INSERT_OR_TAP -> {
                readerInputOptions.add(ReaderInputOption.SWIPE)
                readerInputOptions.add(ReaderInputOption.INSERT)
                readerInputOptions.add(ReaderInputOption.TAP)
            }
            else -> {
                // Any other mode throws instead of returning an empty option list.
                // onWaitingForCard catches this and reports it as a failure.
                throw TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "Reader expecting unsupported input mode.")
            }
        }
        // Every successful branch adds at least one option, so the options returned are never
        // empty.
        return ReaderInputOptions(readerInputOptions)
    }
}
