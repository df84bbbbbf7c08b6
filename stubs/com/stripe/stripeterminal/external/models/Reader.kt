// Stand-in for Stripe Terminal Android 4.x reader models (Reader, DeviceType, statuses, reader prompts, software update).
package com.stripe.stripeterminal.external.models

enum class DeviceType { CHIPPER_2X, STRIPE_M2, WISEPOS_E, STRIPE_S700, TAP_TO_PAY_DEVICE, UNKNOWN }

enum class ConnectionStatus { NOT_CONNECTED, DISCOVERING, CONNECTING, CONNECTED }

enum class PaymentStatus { NOT_READY, READY, WAITING_FOR_INPUT, PROCESSING }

enum class BatteryStatus { UNKNOWN, CRITICAL, LOW, NOMINAL }

enum class DisconnectReason { UNKNOWN, DISCONNECT_REQUESTED, REBOOT_REQUESTED, SECURITY_REBOOT, CRITICALLY_LOW_BATTERY, POWERED_OFF, BLUETOOTH_DISABLED }

enum class ReaderEvent { CARD_INSERTED, CARD_REMOVED }

enum class ReaderDisplayMessage {
    CHECK_MOBILE_DEVICE, RETRY_CARD, INSERT_CARD, INSERT_OR_SWIPE_CARD, SWIPE_CARD, REMOVE_CARD,
    MULTIPLE_CONTACTLESS_CARDS_DETECTED, TRY_ANOTHER_READ_METHOD, TRY_ANOTHER_CARD, CARD_REMOVED_TOO_EARLY,
}

enum class ReaderInputOption(private val text: String) {
    NONE("None"), INSERT("Insert"), SWIPE("Swipe"), TAP("Tap"), MANUAL_ENTRY("Manual Entry");

    override fun toString() = text
}

class ReaderInputOptions(val options: List<ReaderInputOption>) {
    override fun toString() = options.joinToString(" / ")
}

class ReaderSoftwareUpdate(
    val version: String,
    val durationEstimate: UpdateTimeEstimate,
    private val components: Set<UpdateComponent>,
) {
    enum class UpdateTimeEstimate(val description: String) {
        LESS_THAN_ONE_MINUTE("Less than 1 minute"),
        ONE_TO_TWO_MINUTES("1-2 minutes"),
        TWO_TO_FIVE_MINUTES("2-5 minutes"),
        FIVE_TO_FIFTEEN_MINUTES("5-15 minutes"),
    }

    enum class UpdateComponent { INCREMENTAL, FIRMWARE, CONFIG, KEYS }

    fun hasFirmwareUpdate() = UpdateComponent.FIRMWARE in components
    fun hasConfigUpdate() = UpdateComponent.CONFIG in components
    fun hasKeyUpdate() = UpdateComponent.KEYS in components
}

class Reader(
    val deviceType: DeviceType,
    val serialNumber: String?,
    softwareVersion: String?,
    val isSimulated: Boolean,
) {
    var softwareVersion: String? = softwareVersion
        internal set
    /**
     * Outside this stub's module batteryLevel and availableUpdate can't be set, so both stay null.
     * The SDK fills them in for a connected reader.
     */
    var batteryLevel: Float? = null
        internal set
    var availableUpdate: ReaderSoftwareUpdate? = null
        internal set
}
