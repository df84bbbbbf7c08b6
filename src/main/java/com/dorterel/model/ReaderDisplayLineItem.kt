/*
 * Parses one cart line from JSON; a missing quantity, amount or displayName makes construction
 * throw.
 */
package com.dorterel.model

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
class ReaderDisplayLineItem(json: String) : JSONObject(json) {

  var quantity: Int = getInt("quantity")
  var amount = getLong("amount")
  var displayName: String = getString("displayName")
}
