/*
 * Two states, cancelling the intent and finished, so JS can tell a cancellation in progress from
 * one that is done.
 */
package com.dorterel.model

import androidx.annotation.Keep

/**
 * The steps of a payment cancellation reported on onCancelPayment; stringName is the value JS gets.
 */
@Keep
enum class CancelPaymentStatus(val stringName: String) {
  CancelPaymentIntent("cancelPaymentIntent"),
  CancelPaymentIntentFinished("cancelPaymentIntentFinished");
}
