/*
 * Lets JavaScript start a phone call directly through the "SendCall" native module. The number has
 * '#' escaped and surrounding whitespace or control characters trimmed, then goes into a tel: URI
 * for an ACTION_CALL intent, and the promise resolves with null once the activity is started or
 * rejects with whatever was thrown.
 */
package com.alrolio.nativecomponents.sendcall

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SendCallModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context!!) {
  override fun getName(): String {
    return "SendCall"
  }

  @ReactMethod
  fun sendPhoneCall(phoneNumberString: String, promise: Promise) {
    try {
      val context: Context? = reactApplicationContext
      if (context == null) {
        promise.reject("E_NULL_CONTEXT", "Error Sending Phone Call, Context is Null")
        return
      }
      // Escaping '#' as %23 keeps the URI parser from treating it as the start of a fragment,
      // which would cut it off the dialled number.
      val replaced: String = phoneNumberString.replace(Regex("#"), "%23")
      val from = 0
      val to = replaced.length - 1
      var startIndex = from
      var endIndex = to
      var startFound = false
      // Trims from both ends any character at or below ' ': startIndex moves forward to the first
      // kept character, then endIndex moves back to the last, so "  12 " gives "12". An empty or
      // all-blank input ends with startIndex one past endIndex, so the number becomes an empty
      // string.
      while (startIndex <= endIndex) {
        val index = if (startFound) endIndex else startIndex
        val match = replaced[index] <= ' '
        if (!startFound) {
          if (!match) {
            startFound = true
          } else {
            startIndex++
          }
        } else {
          if (!match) {
            break
          }
          endIndex--
        }
      }
      val number = replaced.subSequence(startIndex, endIndex + 1).toString()
      val uri = Uri.parse("tel:$number")
      val intent = Intent(Intent.ACTION_CALL, uri)
      // Needed because the call is started from the application context, not from an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
      promise.resolve(null)
    } catch (e: Exception) {
      // Also catches failures from startActivity, such as a SecurityException when the app lacks
      // the phone-call permission.
      promise.reject(e)
    }
  }
}
