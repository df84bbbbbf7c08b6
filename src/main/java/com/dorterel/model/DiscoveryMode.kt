/*
 * Reader discovery modes, each paired with a fixed lowercase string name.
 */
package com.dorterel.model

import androidx.annotation.Keep

@Keep
enum class DiscoveryMode(val stringName: String) {

  LOCAL("local"),
  BLUETOOTH("bluetooth"),
  INTERNET("internet"),
  OTHER("other");
}
