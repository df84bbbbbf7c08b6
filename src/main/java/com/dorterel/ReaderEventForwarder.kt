/*
 * A single listener serves mobile, tap-to-pay and internet readers. It turns each SDK callback
 * into a React Native event map built with Arguments.makeNativeMap and sends it through one of
 * three emitters. Software-update events go through ModuleReferenceD. Battery, disconnect and
 * reader events go through ReaderStatusEmitter. Display prompts and input requests go through
 * PaymentEventEmitter. Each send goes through a nullable module with ?., so while no module is set
 * the event is silently dropped. Enum values are sent as strings, and nested objects become nested
 * native maps.
 */
package com.dorterel

import com.facebook.react.bridge.Arguments
import com.dorterel.emitters.PaymentEventEmitter
import com.dorterel.emitters.ReaderStatusEmitter
import com.dorterel.emitters.ModuleReferenceD
import com.dorterel.model.EventName
import com.dorterel.model.PaymentStatus2
import com.dorterel.model.PaymentStep
import com.dorterel.model.ReaderMessage
import com.dorterel.utils.ReaderUtils
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.InternetReaderListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener
import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderEvent
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TerminalException

internal class ReaderEventForwarder : MobileReaderListener, TapToPayReaderListener, InternetReaderListener {
    /**
     * The progress float is passed through unscaled.
     */
    override fun onReportReaderSoftwareUpdateProgress(progress: Float) {
        ModuleReferenceD.module?.sendEvent(
            EventName.onReportReaderSoftwareUpdateProgress,
            Arguments.makeNativeMap(mapOf("progress" to progress)),
        )
    }

    /**
     * batteryLevel and isCharging are sent raw, while batteryStatus is sent as its enum name.
     */
    override fun onBatteryLevelUpdate(
        batteryLevel: Float,
        batteryStatus: BatteryStatus,
        isCharging: Boolean,
    ) {
        ReaderStatusEmitter.module?.sendEvent(
            EventName.onReportBatteryLevel,
            Arguments.makeNativeMap(
                mapOf(
                    "batteryLevel" to batteryLevel,
                    "status" to batteryStatus.name,
                    "isCharging" to isCharging,
                ),
            ),
        )
    }

    /**
     * The reason is sent as its toString() text rather than as a structured value.
     */
    override fun onDisconnect(reason: DisconnectReason) {
        ReaderStatusEmitter.module?.sendEvent(
            EventName.onReaderDisconnect,
            Arguments.makeNativeMap(mapOf("reason" to reason.toString())),
        )
    }

    override fun onFinishInstallingUpdate(
        update: ReaderSoftwareUpdate?,
        e: TerminalException?,
    ) {
        // The update is not sent; a failure goes out under "error", which is null on success.
        ModuleReferenceD.module?.sendEvent(
            EventName.onReportReaderSoftwareUpdateFinished,
            Arguments.makeNativeMap(
                mapOf<String, Any?>(
                    "error" to e?.let {
                        // The code is the errorCode field of the mapped local error, not the SDK's
                        // raw code, so JS sees the same codes as the other error events.
                        Arguments.makeNativeMap(
                            mapOf<String, Any?>(
                                "code" to ReaderUtils.mapErrorCode(it.errorCode).errorCode,
                                "message" to it.errorMessage,
                            ),
                        )
                    },
                ),
            ),
        )
    }

    /**
     * The update is nested under "readerSoftwareUpdate", with durationEstimate reduced to its
     * description text. onStartInstallingUpdate builds an identical map, so the two must change
     * together to keep the JS shape consistent.
     */
    override fun onReportAvailableUpdate(update: ReaderSoftwareUpdate) {
        ModuleReferenceD.module?.sendEvent(
            EventName.onReportAvailableUpdate,
            Arguments.makeNativeMap(
                mapOf(
                    "readerSoftwareUpdate" to update
                        .let {
                            Arguments.makeNativeMap(
                                mapOf(
                                    "hasFirmwareUpdate" to it.hasFirmwareUpdate(),
                                    "hasConfigUpdate" to it.hasConfigUpdate(),
                                    "hasKeyUpdate" to it.hasKeyUpdate(),
                                    "version" to it.version,
                                    "timeEstimate" to it.durationEstimate.description,
                                ),
                            )
                        },
                ),
            ),
        )
    }

    /**
     * The payload is an empty map, so the event name alone carries the signal.
     */
    override fun onReportLowBatteryWarning() {
        ReaderStatusEmitter.module?.sendEvent(
            EventName.onReportLowBatteryWarning,
            Arguments.makeNativeMap(emptyMap<String, Any?>()),
        )
    }

    /**
     * Only the enum name of the reader event is sent.
     */
    override fun onReportReaderEvent(event: ReaderEvent) {
        ReaderStatusEmitter.module?.sendEvent(
            EventName.onReportReaderEvent,
            Arguments.makeNativeMap(mapOf("readerEvent" to event.name)),
        )
    }

    /**
     * Each of the eight listed prompts maps to its ReaderMessage twin, and any other SDK value
     * falls into OTHER, so an unlisted prompt still produces an event rather than failing.
     */
    override fun onRequestReaderDisplayMessage(message: ReaderDisplayMessage) {
        val mapped = when (message) {
            ReaderDisplayMessage.INSERT_CARD -> ReaderMessage.INSERT_CARD
            ReaderDisplayMessage.INSERT_OR_SWIPE_CARD -> ReaderMessage.INSERT_OR_SWIPE_CARD
            ReaderDisplayMessage.MULTIPLE_CONTACTLESS_CARDS_DETECTED -> ReaderMessage.MULTIPLE_CONTACTLESS_CARDS_DETECTED
            ReaderDisplayMessage.REMOVE_CARD -> ReaderMessage.REMOVE_CARD
            ReaderDisplayMessage.RETRY_CARD -> ReaderMessage.RETRY_CARD
            ReaderDisplayMessage.SWIPE_CARD -> ReaderMessage.SWIPE_CARD
            ReaderDisplayMessage.TRY_ANOTHER_CARD -> ReaderMessage.TRY_ANOTHER_CARD
            ReaderDisplayMessage.TRY_ANOTHER_READ_METHOD -> ReaderMessage.TRY_ANOTHER_READ_METHOD
            else -> ReaderMessage.OTHER
        }

        // No input options exist for a display prompt, so the "options" field of the emitted map
        // is always null here.
        val event = PaymentStatus2.ReaderMessageStep(mapped, null)

        // The event goes straight through the module instead of sendPaymentStatusEvent, so it
        // arrives as onChangeReaderMessage rather than as a payment status.
        PaymentEventEmitter.module?.sendEvent(
            EventName.onChangeReaderMessage,
            Arguments.makeNativeMap(
                mapOf(
                    "readerMessage" to event.message.name,
                    "options" to event.inputOptions?.toString(),
                ),
            ),
        )
    }

    /**
     * Two events are emitted in a fixed order. First comes a RequestPaymentInput step status, then
     * an onChangeReaderMessage with message OTHER and the input options as their toString() text.
     */
    override fun onRequestReaderInput(options: ReaderInputOptions) {
        PaymentEventEmitter.sendPaymentStatusEvent(
            PaymentStatus2.PaymentStepOnly(PaymentStep.RequestPaymentInput),
        )

        val event = PaymentStatus2.ReaderMessageStep(
            ReaderMessage.OTHER,
            options,
        )

        PaymentEventEmitter.module?.sendEvent(
            EventName.onChangeReaderMessage,
            Arguments.makeNativeMap(
                mapOf(
                    "readerMessage" to event.message.name,
                    "options" to event.inputOptions?.toString(),
                ),
            ),
        )
    }

    /**
     * This builds the same readerSoftwareUpdate map as onReportAvailableUpdate but sends it as
     * onReportReaderSoftwareUpdateStarted.
     */
    override fun onStartInstallingUpdate(
        update: ReaderSoftwareUpdate,
        cancelable: Cancelable?,
    ) {
        ModuleReferenceD.module?.sendEvent(
            EventName.onReportReaderSoftwareUpdateStarted,
            Arguments.makeNativeMap(
                mapOf(
                    "readerSoftwareUpdate" to update
                        .let {
                            Arguments.makeNativeMap(
                                mapOf(
                                    "hasFirmwareUpdate" to it.hasFirmwareUpdate(),
                                    "hasConfigUpdate" to it.hasConfigUpdate(),
                                    "hasKeyUpdate" to it.hasKeyUpdate(),
                                    "version" to it.version,
                                    "timeEstimate" to it.durationEstimate.description,
                                ),
                            )
                        },
                ),
            ),
        )
    }
}
