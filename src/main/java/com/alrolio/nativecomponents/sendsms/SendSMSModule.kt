/*
 * Lets JavaScript open the device's SMS app with a prefilled body and recipients through the
 * "SendSMS" native module. send stores the caller's callback, starts an SmsSendThread and launches
 * the SMS activity for a result. A cancelled result is reported as (false, true, false) and an
 * exception as (false, false, true), both through sendCallback, which clears the callback so it
 * fires at most once. A separate callback fires once when READ_CONTACTS is granted.
 */
package com.alrolio.nativecomponents.sendsms

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

internal class SendSMSModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(
  reactContext
), ActivityEventListener {
  private var callback: Callback? = null
  private var androidPermissionGrantedCallback: Callback? = null

  /**
   * Registration is what routes activity results to onActivityResult.
   */
  init {
    reactContext.addActivityEventListener(this)
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    // Only cancellation is reported here; other result codes send nothing back.
    if (requestCode == RESULT_CODE_SMS && resultCode == Activity.RESULT_CANCELED) {
      sendCallback(false, true, false);
    }
  }

  override fun onNewIntent(intent: Intent) {}

  fun onRequestPermissionsResult(permissions: Array<String?>, grantResults: IntArray) {
    // Only the first permission and its grant result are checked.
    if (androidPermissionGrantedCallback != null && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0] == Manifest.permission.READ_CONTACTS) {
      if (androidPermissionGrantedCallback != null) {
        androidPermissionGrantedCallback!!.invoke();
      }
      // Cleared so the callback runs at most once per registration.
      androidPermissionGrantedCallback = null
    }
  }

  @ReactMethod
  fun send(options: ReadableMap?, callback: Callback?) {
    // A null options map returns without ever invoking the callback.
    if (options == null) {
      return
    }
    try {
      this.callback = callback
      val sender = SmsSendThread(reactContext, this, options)
      sender.start()

      val body = if (options.hasKey("body")) options.getString("body") else ""
      val recipients = if (options.hasKey("recipients")) options.getArray("recipients") else null

      var smsIntent = Intent(Intent.ACTION_VIEW)
      smsIntent.data = Uri.parse("sms:")
      // Without recipients, the plain "sms:" ACTION_VIEW intent is used; otherwise it is replaced
      // by an ACTION_SENDTO intent.
      if (recipients != null && recipients.size() > 0) {
        val recipientToken = if (Build.MANUFACTURER.equals("Samsung", ignoreCase = true)) ',' else ';'
        val recipientsBuilder = StringBuilder("smsto:")
        // Joins all but the last recipient with the separator, then appends the last:
        // ["a","b","c"] gives "smsto:a;b;c" ("a,b,c" on Samsung).
        for (i in 0 until recipients.size() - 1) {
          recipientsBuilder.append(recipients.getString(i)).append(recipientToken)
        }
        recipientsBuilder.append(recipients.getString(recipients.size() - 1));
        smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(recipientsBuilder.toString()))
      }
      smsIntent.putExtra("sms_body", body)
      smsIntent.putExtra("exit_on_sent", true)

      reactContext.startActivityForResult(smsIntent, RESULT_CODE_SMS, smsIntent.extras)
    } catch (e: Exception) {
      // Reports the error to JavaScript, then rethrows.
      sendCallback(false, false, true)
      throw e
    }
  }

  fun sendCallback(completed: Boolean?, cancelled: Boolean?, error: Boolean?) {
    if (callback != null) {
      callback!!.invoke(completed, cancelled, error)
    }
    callback = null
  }

  @ReactMethod
  fun setAndroidPermissionGrantedCallback(androidPermissionGrantedCallback: Callback?) {
    this.androidPermissionGrantedCallback = androidPermissionGrantedCallback
  }

  companion object {
    private const val REACT_CLASS = "SendSMS"
    /**
     * Request code matched in onActivityResult to recognise this module's SMS activity.
     */
    private const val RESULT_CODE_SMS = 5235
  }
}
