/*
 * Wraps Android's SpeechRecognizer for JS. The start, stop, cancel and destroy calls run on the UI
 * thread and answer through callbacks, where false means no error. The module registers itself as
 * the recognizer's listener, so each recognition callback becomes a JS event through sendEvent.
 * isRecognizing is the shared flag: it is set when listening starts and cleared on stop, cancel,
 * destroy, end of speech and error.
 */
package com.eltero.voice;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The VoiceWix module: speech recognition on Android's SpeechRecognizer, results and state sent to
 * JS as events.
 */
public class VoiceModule extends NativeVoiceAndroidSpec implements RecognitionListener {
    private final ReactApplicationContext reactContext;
    /**
     * Null before the first startSpeech and after destroySpeech, and replaced on every start.
     */
    private SpeechRecognizer speech;
    /**
     * Written on the UI thread and in recognizer callbacks, and read directly by isRecognizing.
     */
    private boolean isRecognizing;

    public VoiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Nothing is tracked here, because sendEvent emits whether or not JS has listeners.
     */
    @Override
    public void addListener(String eventName) {
    }

    @Override
    public void removeListeners(double count) {
    }

    @Override
    public void startSpeech(String locale, ReadableMap voiceModel, Callback callback) {
        UiThreadUtil.runOnUiThread(() -> {
            try {
                // Destroys any earlier recognizer, so only one is listening and the old one's
                // listener sends no more events.
                if (speech != null) {
                    speech.destroy();
                }
                speech = SpeechRecognizer.createSpeechRecognizer(reactContext);
                speech.setRecognitionListener(this);
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // With partial results on, onPartialResults sends onSpeechPartialResults while the
                // user is still speaking.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                // locale is passed through unchanged, for example "en-US".
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale);
                speech.startListening(intent);
                isRecognizing = true;
                // The callback is invoked exactly once: with false on success, or with the
                // exception's message when setup throws.
                callback.invoke(false);
            } catch (Exception e) {
                callback.invoke(e.getMessage());
            }
        });
    }

    @Override
    public void stopSpeech(Callback callback) {
        UiThreadUtil.runOnUiThread(() -> {
            if (speech != null) {
                // stopListening still lets results arrive, whereas cancelSpeech's cancel discards
                // them.
                speech.stopListening();
            }
            isRecognizing = false;
            callback.invoke(false);
        });
    }

    @Override
    public void cancelSpeech(Callback callback) {
        UiThreadUtil.runOnUiThread(() -> {
            if (speech != null) {
                speech.cancel();
            }
            isRecognizing = false;
            callback.invoke(false);
        });
    }

    @Override
    public void destroySpeech(Callback callback) {
        UiThreadUtil.runOnUiThread(() -> {
            if (speech != null) {
                speech.destroy();
            }
            // Cleared so that stop and cancel after destroy skip the recognizer.
            speech = null;
            isRecognizing = false;
            callback.invoke(false);
        });
    }

    @Override
    public void isSpeechAvailable(Callback callback) {
        // Answers with two arguments: availability first, then false for no error.
        UiThreadUtil.runOnUiThread(() -> callback.invoke(SpeechRecognizer.isRecognitionAvailable(reactContext), false));
    }

    @Override
    public void getSpeechRecognitionServices(Promise promise) {
        // Lists the packages of installed recognition services; on a device with none, the promise
        // resolves an empty array.
        List<ResolveInfo> services = reactContext.getPackageManager()
                .queryIntentServices(new Intent(RecognitionService.SERVICE_INTERFACE), 0);
        WritableArray names = Arguments.createArray();
        for (ResolveInfo service : services) {
            names.pushString(service.serviceInfo.packageName);
        }
        promise.resolve(names);
    }

    @Override
    public void isRecognizing(Callback callback) {
        callback.invoke(isRecognizing);
    }

    private void sendEvent(String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private static WritableMap results(Bundle bundle) {
        WritableArray arr = Arguments.createArray();
        // A null bundle or a missing result list gives an event whose value array is empty.
        ArrayList<String> matches = bundle == null ? null : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null) {
            for (String match : matches) {
                arr.pushString(match);
            }
        }
        WritableMap event = Arguments.createMap();
        event.putArray("value", arr);
        return event;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        WritableMap event = Arguments.createMap();
        event.putBoolean("error", false);
        sendEvent("onSpeechStart", event);
    }

    @Override
    public void onBeginningOfSpeech() {
        WritableMap event = Arguments.createMap();
        event.putBoolean("error", false);
        sendEvent("onSpeechStart", event);
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        WritableMap event = Arguments.createMap();
        // The input level is sent in decibels, as the recognizer reports it.
        event.putDouble("value", rmsdB);
        sendEvent("onSpeechVolumeChanged", event);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        WritableMap event = Arguments.createMap();
        event.putBoolean("error", false);
        sendEvent("onSpeechRecognized", event);
    }

    @Override
    public void onEndOfSpeech() {
        // Cleared at the end of speech, before the results arrive.
        isRecognizing = false;
        WritableMap event = Arguments.createMap();
        event.putBoolean("error", false);
        sendEvent("onSpeechEnd", event);
    }

    @Override
    public void onError(int errorCode) {
        isRecognizing = false;
        WritableMap error = Arguments.createMap();
        // The number appears on both sides of the slash, so error 7 gives "7/7", and code holds
        // the same number as text.
        error.putString("message", errorCode + "/" + errorCode);
        error.putString("code", String.valueOf(errorCode));
        WritableMap event = Arguments.createMap();
        event.putMap("error", error);
        sendEvent("onSpeechError", event);
    }

    @Override
    public void onResults(Bundle results) {
        sendEvent("onSpeechResults", results(results));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        sendEvent("onSpeechPartialResults", results(partialResults));
    }

    /**
     * Other recognizer events are not forwarded to JS.
     */
    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
