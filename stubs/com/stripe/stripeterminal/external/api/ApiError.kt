// Stand-in for Stripe Terminal Android 4.x ApiError/ApiErrorType: the Stripe API error carried by a TerminalException.
package com.stripe.stripeterminal.external.api

enum class ApiErrorType { API_ERROR, CARD_ERROR, IDEMPOTENCY_ERROR, INVALID_REQUEST_ERROR, RATE_LIMIT_ERROR, AUTHENTICATION_ERROR }

class ApiError(
    val type: ApiErrorType,
    val message: String,
    val code: String? = null,
    val declineCode: String? = null,
)
