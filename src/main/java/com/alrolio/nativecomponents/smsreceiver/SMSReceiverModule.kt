/*
 * Bridges Google's SMS Retriever API to React Native. startListening asks Play services to begin
 * retrieval and, once that succeeds, registers a one-shot broadcast receiver before resolving the
 * promise. The receiver reads the Status from the SMS_RETRIEVED broadcast, emits onSMSReceived
 * with the message text or onSMSTimeout, then unregisters itself. The single smsReceiver field is
 * the shared state; registerReceiver, unregisterReceiver, stopListening and onHostDestroy all go
 * through it, so at most one receiver is registered at a time. getAppSignatureHash separately
 * returns the first entry of AppSignatureHelper.appSignatures.
 */
package com.alrolio.nativecomponents.smsreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SMSReceiverModule(private val reactContext: ReactApplicationContext) : 
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener {

    /**
     * Holds the currently registered receiver, or null when there is none; unregisterReceiver
     * resets it, so a second unregister does nothing.
     */
    private var smsReceiver: BroadcastReceiver? = null

    init {
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName(): String {
        return "SMSReceiver"
    }

    @ReactMethod
    fun addListener(eventName: String) {
        // Required for NativeEventEmitter
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Required for NativeEventEmitter
    }

    @ReactMethod
    fun startListening(promise: Promise) {
        try {
            val client = SmsRetriever.getClient(reactContext)
            val task = client.startSmsRetriever()

            // Registration waits for the retriever task to succeed, and the promise resolves only
            // after it, so JS can treat resolution as "ready for events".
            task.addOnSuccessListener {
                registerReceiver()
                promise.resolve(true)
            }

            task.addOnFailureListener { exception ->
                promise.reject("SMS_RETRIEVER_ERROR", "Failed to start SMS retriever", exception)
            }
        } catch (e: Exception) {
            // Catches exceptions thrown synchronously while getting the client or starting the
            // task; task failures arrive through the failure listener instead.
            promise.reject("SMS_RETRIEVER_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun stopListening() {
        unregisterReceiver()
    }

    @ReactMethod
    fun getAppSignatureHash(promise: Promise) {
        try {
            val appSignatureHelper = AppSignatureHelper(reactContext)
            val signatures = appSignatureHelper.appSignatures
            if (signatures.isNotEmpty()) {
                promise.resolve(signatures[0])
            } else {
                promise.reject("SIGNATURE_ERROR", "No app signatures found")
            }
        } catch (e: Exception) {
            promise.reject("SIGNATURE_ERROR", e.message, e)
        }
    }

    private fun registerReceiver() {
        // Drops any earlier receiver first, so calling startListening twice leaves only the newest
        // one registered.
        unregisterReceiver()
        smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                    val extras = intent.extras
                    val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
                    
                    // A missing Status, or a code other than TIMEOUT or SUCCESS, emits nothing but
                    // still reaches the unregister below.
                    when (status?.statusCode) {
                        CommonStatusCodes.TIMEOUT -> {
                            sendEvent("onSMSTimeout", null)
                        }
                        CommonStatusCodes.SUCCESS -> {
                            val message = extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                            sendEvent("onSMSReceived", message ?: "")
                        }
                    }
                    // One broadcast ends the session; JS must call startListening again to wait
                    // for another SMS.
                    unregisterReceiver()
                }
            }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Exported so a broadcast sent from outside the app can arrive, while SEND_PERMISSION
        // limits delivery to senders holding that permission.
        ContextCompat.registerReceiver(reactContext, smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
    }

    private fun unregisterReceiver() {
        smsReceiver?.let {
            try {
                reactContext.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                // Receiver was not registered
            }
            smsReceiver = null
        }
    }

    private fun sendEvent(eventName: String, message: String?) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, message)
    }

    override fun onHostResume() {
        // No need to start listening here as it's handled by startListening method
    }

    override fun onHostPause() {
        // Keep receiver active when app goes to background
    }

    override fun onHostDestroy() {
        // Releases the receiver when the React host is destroyed, so it does not outlive the
        // module.
        unregisterReceiver()
    }
}
