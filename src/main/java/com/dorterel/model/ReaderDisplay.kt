/*
 * Parses a reader cart JSON string into tax, total, currency and line items. The constructor
 * throws JSONException if a key is missing or its value can't be converted.
 */
package com.dorterel.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class ReaderDisplay(json: String) : JSONObject(json) {

  var tax: Long
  var total: Long
  var currency: String
  var lineItems: List<ReaderDisplayLineItem>

  init {

    tax = getLong("tax")
    total = getLong("total")
    currency = getString("currency")

    val lineItemsListed = this.getJSONArray("lineItems")
    val lineItemsOut = arrayListOf<JSONObject>()

    for (i in 0 until lineItemsListed.length()) {
      lineItemsOut.add(lineItemsListed.getJSONObject(i))
    }

    // Each element is turned back into text because ReaderDisplayLineItem parses from a string.
    lineItems = lineItemsOut.map { ReaderDisplayLineItem(it.toString())
    }
  }
}
