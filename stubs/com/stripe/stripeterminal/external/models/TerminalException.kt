// Stand-in for Stripe Terminal Android 4.x TerminalException/TerminalErrorCode/ConnectionTokenException: the SDK's errors.
package com.stripe.stripeterminal.external.models

import com.stripe.stripeterminal.external.api.ApiError

enum class TerminalErrorCode {
    CANCEL_FAILED,
    NOT_CONNECTED_TO_READER,
    ALREADY_CONNECTED_TO_READER,
    BLUETOOTH_PERMISSION_DENIED,
    CONFIRM_INVALID_PAYMENT_INTENT,
    INVALID_CLIENT_SECRET,
    UNSUPPORTED_OPERATION,
    CONNECTION_TOKEN_PROVIDER_ERROR,
    SESSION_EXPIRED,
    UNSUPPORTED_SDK,
    UNSUPPORTED_READER_VERSION,
    LOCATION_SERVICES_DISABLED,
    INVALID_LOCATION_ID_PARAMETER,
    CANCELED,
    CANCELED_DUE_TO_INTEGRATION_ERROR,
    BLUETOOTH_SCAN_TIMED_OUT,
    BLUETOOTH_LOW_ENERGY_UNSUPPORTED,
    READER_SOFTWARE_UPDATE_FAILED_BATTERY_LOW,
    READER_SOFTWARE_UPDATE_FAILED_INTERRUPTED,
    CARD_INSERT_NOT_READ,
    CARD_SWIPE_NOT_READ,
    CARD_READ_TIMED_OUT,
    CARD_REMOVED,
    READER_BUSY,
    READER_COMMUNICATION_ERROR,
    BLUETOOTH_ERROR,
    BLUETOOTH_DISCONNECTED,
    READER_SOFTWARE_UPDATE_FAILED,
    READER_SOFTWARE_UPDATE_FAILED_READER_ERROR,
    READER_SOFTWARE_UPDATE_FAILED_SERVER_ERROR,
    TAP_TO_PAY_UNSUPPORTED_DEVICE,
    TAP_TO_PAY_NFC_DISABLED,
    UNEXPECTED_SDK_ERROR,
    DECLINED_BY_STRIPE_API,
    DECLINED_BY_READER,
    REQUEST_TIMED_OUT,
    STRIPE_API_CONNECTION_ERROR,
    STRIPE_API_ERROR,
    STRIPE_API_RESPONSE_DECODING_ERROR,
}

class TerminalException @JvmOverloads constructor(
    val errorCode: TerminalErrorCode,
    val errorMessage: String,
    val apiError: ApiError? = null,
    cause: Throwable? = null,
) : Exception(errorMessage, cause)

class ConnectionTokenException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause)
