/*
 * Steps a payment or refund passes through. StripePosModule emits each step just before the
 * matching SDK call begins.
 */
package com.dorterel.model

import androidx.annotation.Keep

/**
 * The steps of a payment or refund reported on onSwitchPaymentStep; stringName is the value JS gets.
 */
@Keep
enum class PaymentStep(val stringName: String) {
  RetrievePayment("retrievePayment"),
  CollectPaymentMethod("collectPaymentMethod"),
  RequestPaymentInput("requestPaymentInput"),
  ProcessPayment("processPayment"),
  RefundPayment("refundPayment"),
  CancelRefund("cancelRefund");
}
