/*
 * Builds a POST request that confirms a payment intent with card-present payment data sent as form
 * fields. The path and body are both built once, at construction, from the constructor arguments.
 * The body always carries the type, reader and read method, and adds latitude and longitude only
 * when a location is given. The remaining card fields depend on the read method: EMV reads send
 * TLV data and optional encrypted track 2, while magnetic-stripe reads send track 2, KSN and swipe
 * reason.
 */
package com.stripe.stripeterminal.api

import android.location.Location
import com.stripe.okhttp3.FormBody
import com.stripe.okhttp3.Headers
import com.stripe.okhttp3.RequestBody
import com.stripe.stripeterminal.model.internal.PaymentMethodData
import com.stripe.stripeterminal.model.internal.ReadMethod
import java.util.Locale

internal class ConfirmPaymentIntentRequest(
    intentId: String,
    data: PaymentMethodData,
    location: Location?,
    override val headers: Headers
) : PostRequest() {
    /**
     * Formatting with Locale.US keeps the path the same whatever the device locale is.
     */
    override val path = "/v1/payment_intents/%s/confirm".format(Locale.US, intentId)

    /**
     * buildBody reads only its arguments, so it can run during initialization without depending on
     * other properties.
     */
    override val body = buildBody(data, location)

    private fun buildBody(paymentMethodData: PaymentMethodData, location: Location?):
        RequestBody {
            val body = FormBody.Builder()
            body.add("payment_method_data[type]", "card_present")
            body.add("payment_method_data[card_present][reader]", "rdr_cert_app")
            // When no location is known, the latitude and longitude fields are left out rather
            // than sent empty.
            if (location != null) {
                body.add(
                    "payment_method_data[card_present][latitude]",
                    location.latitude.toString()
                )
                body.add(
                    "payment_method_data[card_present][longitude]",
                    location.longitude.toString()
                )
            }
            body.add(
                "payment_method_data[card_present][read_method]",
                paymentMethodData.readMethod.method
            )

            // The trailing let turns this when into an expression, so the compiler requires every
            // ReadMethod value to be handled.
            when (paymentMethodData.readMethod) {
                ReadMethod.CONTACTLESS_EMV,
                ReadMethod.CONTACT_EMV -> {
                    body.add("payment_method_data[card_present][type]", "encrypted_emv")
                    // For EMV reads tlv must be non-null, or the !! throws while the request is
                    // being constructed.
                    body.add("payment_method_data[card_present][emv_data]", paymentMethodData.tlv!!)
                    // The track 2 fields are added only when encryptedTrack2 is present, and the
                    // cryptogram is sent as their key id.
                    paymentMethodData.encryptedTrack2?.let {
                        body.add("payment_method_data[card_present][track_2]", it)
                        body.add("payment_method_data[card_present][track_2_key_type]", "rsa_aes")
                        body.add(
                            "payment_method_data[card_present][track_2_key_id]",
                            paymentMethodData.cryptogram
                        )
                    }
                }
                ReadMethod.MAGNETIC_STRIPE_FALLBACK,
                ReadMethod.MAGNETIC_STRIPE_TRACK_2,
                ReadMethod.CONTACTLESS_MAGSTRIPE_MODE -> {
                    body.add(
                        "payment_method_data[card_present][type]",
                        "encrypted_track_data"
                    )
                    // For the magnetic-stripe read methods, track2 and ksn must both be non-null,
                    // or constructing the request throws.
                    body.add(
                        "payment_method_data[card_present][track_2]",
                        paymentMethodData.track2!!
                    )
                    body.add(
                        "payment_method_data[card_present][track_2_ksn]",
                        paymentMethodData.ksn!!
                    )

                    body.add(
                        "payment_method_data[card_present][swipe_reason]",
                        paymentMethodData.swipeReason.reason
                    )
                }
            }.let { /* exhaust `when` */ }

            return body.build()
        }
}
